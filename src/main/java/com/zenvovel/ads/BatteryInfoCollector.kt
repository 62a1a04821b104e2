/*
 * Takes a snapshot of the battery's level, temperature, voltage, status and plug state for a
 * request.
 */
package com.zenvovel.ads

import android.content.Context

internal object BatteryInfoCollector {
    /**
     * Any exception from the reader yields null rather than partial battery info.
     */
    fun collect(context: Context) = runCatching {
        // A new reader each call, so every value is read fresh.
        val reader = BatteryInfoReader(context)
        BatteryInfo(
            level = reader.level(),
            temperature = reader.temperature(),
            voltage = reader.voltage(),
            status = reader.status(),
            charging = reader.plugged()
        )
    }.getOrNull()
}
