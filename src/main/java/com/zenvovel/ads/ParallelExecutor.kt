/*
 * Runs one suspending block per list item concurrently. executeAsync hands back the Deferreds, and
 * executeParallel returns the awaited results in the list's order.
 */
package com.zenvovel.ads

import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal object ParallelExecutor {

    /** A set that many threads may use at once. */
    fun <T> newSet(): MutableSet<T> = ConcurrentHashMap.newKeySet()

    /** Runs [block] for every item at once and returns when all have ended. */
    suspend fun <T, R> executeAsync(items: List<T>, block: suspend (T) -> R): List<Deferred<R>> =
        coroutineScope { items.map { async { block(it) } } }

}

/** Runs [block] for every item at once on [context] and returns the results in order. */
internal suspend fun <T, R> List<T>.executeParallel(
    context: CoroutineContext,
    block: suspend (T) -> R
): List<R> = withContext(context) {
    // awaitAll keeps input order. For example, items [a, b] give [block(a), block(b)] whichever
    // finishes first. The first failure is thrown and cancels the other blocks in this withContext
    // scope.
    map { async { block(it) } }.awaitAll()
}
