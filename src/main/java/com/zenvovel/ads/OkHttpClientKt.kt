package com.zenvovel.ads

import com.zenvovel.ads.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

internal suspend fun <T> OkHttpClient.fetch(
    request: Request,
    transform: (ResponseBody.() -> T)? = null,
) = runCatching {
    newCall(request).awaitResponse()?.body?.run { transform?.invoke(this) }
}.getOrNull()
