package com.zenvovel.ads

import kotlin.Unit
import com.zenvovel.ads.OkHttpClient

internal object HttpClientFactory {

    fun createHttpClient(configure: (OkHttpClient.Builder.() -> Unit)?) =
        OkHttpClient.Builder()
            .a(UserAgentInterceptor)
            .a(HttpClientHolder.client)
            .apply { configure?.invoke(this) }
            .build()

}
