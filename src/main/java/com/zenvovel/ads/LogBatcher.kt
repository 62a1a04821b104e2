/*
 * Sends tracking calls in parallel; coroutineScope returns only after every call has finished.
 */
package com.zenvovel.ads

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal object LogBatcher {

    /** Calls every URL at once; one that fails does not stop the others. */
    suspend fun batch(sink: LogSink, urls: List<String>) = coroutineScope {
        urls.map { url -> async { runCatching { sink.send(url) } } }
    }

}
