/*
 * Reads battery values for the collector, most of them through the BatteryManager provider and the
 * voltage from the sticky battery broadcast.
 */
package com.zenvovel.ads

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/** Reads the battery once per value asked. */
internal class BatteryInfoReader(private val context: Context) {

    /**
     * One provider per reader, so its lazily fetched battery service is looked up once for each
     * reader.
     */
    private val provider = BatteryManagerInfoProvider(context)

    fun level() = provider.level

    fun temperature() = provider.temperature

    /** In mV, from the sticky battery broadcast; null when missing. */
    fun voltage() = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        ?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)
        ?.takeIf { it >= 0 }

    fun status() = provider.status

    fun plugged() = provider.plugged

}
