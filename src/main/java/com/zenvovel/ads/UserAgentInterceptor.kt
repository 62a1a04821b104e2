/*
 * An OkHttp interceptor that swaps in the JVM's http.agent property as the User-Agent header on
 * each request.
 */
package com.zenvovel.ads

import okhttp3.Interceptor
import okhttp3.Response

/** Sends the system's HTTP user agent instead of OkHttp's own, when the system has one. */
internal object UserAgentInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // With no http.agent property the request goes on unchanged.
        val userAgent = System.getProperty("http.agent") ?: return chain.proceed(request)
        // header replaces any User-Agent already on the request rather than adding a second one.
        return chain.proceed(request.newBuilder().header("User-Agent", userAgent).build())
    }

}
