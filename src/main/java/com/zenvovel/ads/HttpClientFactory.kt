/*
 * Builds OkHttp clients with the user-agent interceptor, then the logging interceptor. The
 * optional configure block runs on the builder after both are added.
 */
package com.zenvovel.ads

import kotlin.Unit
import okhttp3.OkHttpClient

internal object HttpClientFactory {

    fun createHttpClient(configure: (OkHttpClient.Builder.() -> Unit)?) =
        OkHttpClient.Builder()
            .addInterceptor(UserAgentInterceptor)
            .addInterceptor(httpLoggingInterceptor)
            .apply { configure?.invoke(this) }
            .build()

}
