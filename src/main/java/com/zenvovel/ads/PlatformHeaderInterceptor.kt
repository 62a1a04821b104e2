package com.zenvovel.ads

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Automatically adds X-Platform and X-Version headers to all OkHttp requests.
 */
internal object PlatformHeaderInterceptor : Interceptor {
    /**
     * Adds platform and version headers to the OkHttp request.
     */
    private fun addHeaders(request: Request) = request.newBuilder().apply {
        addHeader("X-Platform", "android")
        // The version is a fixed literal, not read at runtime.
        addHeader("X-Version", "1.5.0")
    }.build()

    /**
     * Intercepts the OkHttp chain and adds custom headers.
     */
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(addHeaders(chain.request()))
}
