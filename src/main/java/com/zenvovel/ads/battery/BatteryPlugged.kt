/*
 * Maps BatteryManager plug codes to named constants, resolved by fromValue.
 */
package com.zenvovel.ads.battery

import android.os.BatteryManager

/** The power source the battery is charging from, by the BatteryManager code; 0 is unplugged. */
internal enum class BatteryPlugged(val value: Int) {
    /**
     * Not a BatteryManager constant. The plugged extra is 0 while on battery.
     */
    UNPLUGGED(0),
    AC(BatteryManager.BATTERY_PLUGGED_AC),
    USB(BatteryManager.BATTERY_PLUGGED_USB),
    WIRELESS(BatteryManager.BATTERY_PLUGGED_WIRELESS);

    companion object {
        /** Null for a code with no constant, such as -1 for a missing extra. */
        fun fromValue(value: Int) = values().firstOrNull { it.value == value }
    }
}
