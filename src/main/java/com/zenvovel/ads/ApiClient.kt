package com.zenvovel.ads

import kotlin.reflect.KClass
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ApiClient {

    /**
     * The HTTP client and Retrofit are built on first use, then shared by every service.
     */
    private val okHttpClient = lazy {
        HttpClientFactory.createHttpClient {
            addInterceptor(PlatformHeaderInterceptor)
        }
    }

    private val retrofit = lazy {
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(JsonProvider.gson))
            .baseUrl("https://api.adserver.example/")
            .client(okHttpClient.value)
            .build()
    }

    /**
     * Each call creates a new service proxy from the shared Retrofit instance.
     */
    fun <T: Any> create(kClass: KClass<T>): T = retrofit.value.create(kClass.java)

}
