/*
 * Reports impressions, clicks, views, closes and failures, each through logUnique. It drops
 * repeats of a request id, then starts up to two background jobs: one posts a body built by
 * LogRequestFactory to LogSink, using the url as the event name, and one sends the url list
 * through LogBatcher. Calls return at once, and the work runs on an IO scope with a SupervisorJob,
 * so one failed job does not cancel the others.
 */
package com.zenvovel.ads

import android.content.Context
import com.zenvovel.ads.models.Extras
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

internal object EventLogger : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.IO) {

    /**
     * One set per event kind, so the same request id can be reported once as an impression and
     * once as a click. Nothing here removes ids, so each set grows with every new request id.
     */
    private val impressionSet = ParallelExecutor.newSet<String>()
    private val clickSet = ParallelExecutor.newSet<String>()
    private val failSet = ParallelExecutor.newSet<String>()
    private val trackingSet = ParallelExecutor.newSet<String>()
    private val completionSet = ParallelExecutor.newSet<String>()

    fun logImpression(context: Context, response: AdResponse, extras: Extras?) {
        logUnique(
            set = impressionSet,
            context = context,
            requestId = response.id,
            url = response.impressionUrl,
            urls = response.impressionUrls,
            extras = extras
        )
    }

    fun logClick(context: Context, response: AdResponse, extras: Extras?) {
        logUnique(
            set = clickSet,
            context = context,
            requestId = response.id,
            url = response.clickUrl,
            urls = response.clickUrls,
            extras = extras
        )
    }

    fun logView(context: Context, response: AdResponse, extras: Extras?) {
        logUnique(
            set = trackingSet,
            context = context,
            requestId = response.id,
            url = response.viewUrl,
            urls = response.viewUrls,
            extras = extras
        )
    }

    fun logClose(context: Context, response: AdResponse, extras: Extras?) {
        logUnique(
            set = completionSet,
            context = context,
            requestId = response.id,
            url = null,
            urls = response.closeUrls,
            extras = extras
        )
    }

    fun logFailure(context: Context, result: AdResult, extras: Extras? = null) {
        logUnique(
            set = failSet,
            context = context,
            requestId = result.requestId,
            url = null,
            urls = listOf(result.failUrl),
            extras = extras
        )
    }

    /**
     * awaitAll keeps the launched job open until every batched call finishes, and it rethrows the
     * first failure inside that job rather than to the caller.
     */
    private fun dispatchUrls(urls: List<String>?) {
        if (urls.isNullOrEmpty()) return
        launch {
            val logs = LogBatcher.batch(LogSink, urls)
            logs.awaitAll()
        }
    }

    /**
     * A null or empty event name skips posting; closes and failures always pass null, so for them
     * only the url list is dispatched.
     */
    private fun postEvent(context: Context, eventName: String?, extras: Extras?) {
        if (eventName.isNullOrEmpty()) return
        launch {
            val body = LogRequestFactory.create(context, extras)
            LogSink.send(eventName, body)
        }
    }

    /**
     * The check and the insert happen in one synchronized add, so two threads racing on id "a"
     * cannot both proceed: the first add returns true (processed = false), and any later one
     * returns false (processed = true).
     */
    private fun MutableSet<String>.hasBeenProcessed(requestId: String) =
        synchronized(this) { !add(requestId) }

    // Each request id is reported at most once per event kind.
    private fun logUnique(
        set: MutableSet<String>,
        context: Context,
        requestId: String,
        url: String?,
        urls: List<String>?,
        extras: Extras?
    ) {
        // Deduplication happens before either dispatch, so a failed send is never retried for that
        // id.
        if (set.hasBeenProcessed(requestId)) return
        postEvent(context, url, extras)
        dispatchUrls(urls)
    }

}
