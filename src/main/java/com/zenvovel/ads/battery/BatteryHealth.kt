/*
 * Maps BatteryManager health codes to named constants, one per code, so an integer from a battery
 * intent can be turned into a typed value.
 */
package com.zenvovel.ads.battery

import android.os.BatteryManager

/** Battery health, by the BatteryManager code. */
internal enum class BatteryHealth(val value: Int) {
    UNKNOWN(BatteryManager.BATTERY_HEALTH_UNKNOWN),
    GOOD(BatteryManager.BATTERY_HEALTH_GOOD),
    OVERHEAT(BatteryManager.BATTERY_HEALTH_OVERHEAT),
    DEAD(BatteryManager.BATTERY_HEALTH_DEAD),
    OVER_VOLTAGE(BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE),
    UNSPECIFIED_FAILURE(BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE),
    COLD(BatteryManager.BATTERY_HEALTH_COLD);

    /**
     * fromValue scans the constants in order. For example, the code of BATTERY_HEALTH_GOOD gives
     * GOOD.
     */
    companion object {
        /** Null for a code with no constant, such as -1 for a missing extra. */
        fun fromValue(value: Int) = values().firstOrNull { it.value == value }
    }
}
