/*
 * Maps BatteryManager charging status codes to named constants.
 */
package com.zenvovel.ads.battery

import android.os.BatteryManager

/** Battery charging status, by the BatteryManager code. */
internal enum class BatteryStatus(val value: Int) {
    UNKNOWN(BatteryManager.BATTERY_STATUS_UNKNOWN),
    CHARGING(BatteryManager.BATTERY_STATUS_CHARGING),
    DISCHARGING(BatteryManager.BATTERY_STATUS_DISCHARGING),
    NOT_CHARGING(BatteryManager.BATTERY_STATUS_NOT_CHARGING),
    FULL(BatteryManager.BATTERY_STATUS_FULL);

    /**
     * fromValue returns the first constant with an equal code, or null.
     */
    companion object {
        /** Null for a code with no constant, such as -1 for a missing extra. */
        fun fromValue(value: Int) = values().firstOrNull { it.value == value }
    }
}
