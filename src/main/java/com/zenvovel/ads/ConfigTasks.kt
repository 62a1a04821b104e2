/*
 * Runs every task in the list concurrently with the same context and config. It suspends until all
 * of them finish, and awaitAll rethrows the first failure.
 */
package com.zenvovel.ads

import android.content.Context
import kotlinx.coroutines.awaitAll

internal object ConfigTasks {

    private val tasks = listOf(
        ActivityReportTask
    )

    suspend fun start(context: Context, config: AppConfig): List<Unit> = ParallelExecutor
        .executeAsync(tasks) { it.execute(context, config) }
        .awaitAll()

}
