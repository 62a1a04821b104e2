/*
 * Tries each identifier module in turn and returns the first identifier it gets.
 */
package com.zenvovel.ads

import android.content.Context

/** The first advertising identifier the device offers, in this order; null when none. */
internal object AdvertisingIdCollector {

    private val modules = listOf(
        AmazonIdentifierModule,
        HuaweiIdentifierModule,
        GoogleAppSetIdentifier
    )

    /**
     * A module that throws counts as having no identifier, so the next module is tried.
     */
    suspend fun collect(context: Context) = modules.firstNotNullOfOrNull {
        runCatching { it.fetch(context) }.getOrNull()
    }

}
