/*
 * Reads the battery's status and charge percentage from BatteryManager and leaves its other values
 * to the base provider. The battery service is looked up once, on first use, and both getters
 * share it.
 */
package com.zenvovel.ads

import android.annotation.TargetApi
import android.content.Context
import android.os.BatteryManager
import android.os.Build
import com.zenvovel.ads.battery.BatteryStatus

/**
 * BatteryManager's properties need Lollipop; the status property needs Oreo, as its getter's
 * annotation marks.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class BatteryManagerInfoProvider(context: Context) : BatteryInfoProvider(context) {

    // Properties

    private val batteryManager by lazy {
        // A missing or failing battery service yields null, which makes every property below null
        // too.
        context
            .runCatching { getSystemService(Context.BATTERY_SERVICE) as? BatteryManager }
            .getOrNull()
    }

    // Overrides

    @get:TargetApi(Build.VERSION_CODES.O)
    override val status
        get() = batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS)
            ?.let { BatteryStatus.fromValue(it) }

    /**
     * Remaining charge as a percentage.
     */
    override val level
        get() = batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

}
