/*
 * Lazily builds one Retrofit instance on an OkHttp client and hands out service implementations
 * bound to BASE_URL. Each request first passes through rebase and then gets platform headers.
 */
package com.zenvovel.ads

import kotlin.reflect.KClass
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ApiClient {

    private const val BASE_URL = "https://musicapp.example/"

    /**
     * The server's address: the System property "app.baseUrl", read on every call, else
     * [BASE_URL].
     */
    private fun rebase(request: Request): Request {
        val base = System.getProperty("app.baseUrl")?.removeSuffix("/") ?: return request
        val path = request.url.toString().removePrefix(BASE_URL)
        return request.newBuilder().url("$base/$path").build()
    }

    private val okHttpClient = lazy {
        HttpClientFactory.createHttpClient {
            // Interceptors run in the order they are added, so the URL is rewritten before the
            // header interceptor sees the request.
            addInterceptor { chain -> chain.proceed(rebase(chain.request())) }
            addInterceptor(PlatformHeaderInterceptor)
        }
    }

    private val retrofit = lazy {
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(JsonProvider.getGson()))
            .baseUrl(BASE_URL)
            .client(okHttpClient.value)
            .build()
    }

    fun <T: Any> create(kClass: KClass<T>): T = retrofit.value.create(kClass.java)

}
