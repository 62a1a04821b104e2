/*
 * Suspends on an OkHttp Call through enqueue, and cancels the call if the waiting coroutine is
 * cancelled.
 */
package com.zenvovel.ads

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Response

internal suspend fun Call.awaitCall() = suspendCancellableCoroutine<Response> { cont ->
    enqueue(ResponseCallback(cont))
    cont.invokeOnCancellation { cancelCall() }
}

internal fun Call.cancelCall() = runCatching {
    cancel()
}.isSuccess
