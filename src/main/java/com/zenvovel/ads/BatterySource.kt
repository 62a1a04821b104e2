/*
 * Describes the battery values a reader exposes, each null when the device does not report it.
 */
package com.zenvovel.ads

import com.zenvovel.ads.battery.BatteryHealth
import com.zenvovel.ads.battery.BatteryPlugged
import com.zenvovel.ads.battery.BatteryStatus

/** What a battery reader tells; any value may be unknown. */
internal interface BatterySource {
    val plugged: BatteryPlugged?
    val health: BatteryHealth?
    val status: BatteryStatus?
    val level: Int?
    val temperature: Int?
}
