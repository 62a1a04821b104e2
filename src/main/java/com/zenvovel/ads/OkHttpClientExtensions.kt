/*
 * Awaits an OkHttp call and maps its body. A thrown failure, a missing response or body, or no
 * transform gives null.
 */
package com.zenvovel.ads

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

internal suspend fun <T> OkHttpClient.fetch(
    request: Request,
    transform: (ResponseBody.() -> T)? = null,
) = runCatching {
    // use closes the response after transform runs, so transform must read the body fully before
    // returning.
    newCall(request).awaitCall()?.use { it.body?.run { transform?.invoke(this) } }
}.getOrNull()
