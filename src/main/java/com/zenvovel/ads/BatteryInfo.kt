package com.zenvovel.ads

import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.battery.BatteryPlugged
import com.zenvovel.ads.battery.BatteryStatus

/** Battery state as sent in a request: level in percent, temperature in tenths of a degree Celsius, voltage in mV. */
internal data class BatteryInfo(
    @SerializedName("level") val level: Int?,
    @SerializedName("temperature") val temperature: Int?,
    @SerializedName("voltage") val voltage: Int?,
    @SerializedName("status") val status: BatteryStatus?,
    @SerializedName("charging") val charging: BatteryPlugged?
)
