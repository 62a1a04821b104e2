/*
 * Reads battery state from the last sticky battery-changed broadcast and exposes it through the
 * BatterySource properties. Each getter reads extras from one cached Intent and turns raw integers
 * into enum values or a percentage, yielding null when the Intent or a usable value is missing.
 */
package com.zenvovel.ads

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.zenvovel.ads.battery.BatteryHealth
import com.zenvovel.ads.battery.BatteryPlugged
import com.zenvovel.ads.battery.BatteryStatus

internal open class BatteryInfoProvider(context: Context) : BatterySource {

    /**
     * Registering a null receiver only returns the sticky Intent, and lazy caches it, so every
     * later read sees that one snapshot.
     */
    private val batteryIntent: Intent? by lazy {
        context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    override val plugged: BatteryPlugged?
        get() {
            // A missing extra hands -1 to fromValue, while null comes back here only when no
            // Intent was returned.
            val value = batteryIntent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: return null
            return BatteryPlugged.fromValue(value)
        }

    override val health: BatteryHealth?
        get() {
            val value = batteryIntent?.getIntExtra(BatteryManager.EXTRA_HEALTH, -1) ?: return null
            return BatteryHealth.fromValue(value)
        }

    override val status: BatteryStatus?
        get() {
            val value = batteryIntent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: return null
            return BatteryStatus.fromValue(value)
        }

    override val level: Int?
        get() = try {
            val intent = requireNotNull(batteryIntent)

            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

            // Scales to a percent, so level 45 of scale 50 gives 90; a negative level or
            // non-positive scale fails require, and the catch returns null.
            require(level >= 0 && scale > 0)

            (100 * level / scale.toDouble()).toInt()
        } catch (e: Throwable) {
            null
        }

    /**
     * In tenths of a degree Celsius; null when the extra is missing.
     */
    override val temperature: Int?
        get() = batteryIntent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)?.takeIf { it != -1 }

}
