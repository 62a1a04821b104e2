/*
 * Gson model of one Wi-Fi network's BSSID, frequency, signal strength and SSID, every field
 * nullable.
 */
package com.zenvovel.ads

import com.google.gson.annotations.SerializedName

internal data class WifiData(
    @SerializedName("bssid") val bssid: String?,
    @SerializedName("frequency") val frequency: Int?,
    @SerializedName("rssi") val rssi: Int?,
    @SerializedName("ssid") val ssid: String?
) {
    /**
     * Uses the short label "Wifi"; any field may print as null.
     */
    override fun toString() = "Wifi(bssid=$bssid, frequency=$frequency, rssi=$rssi, ssid=$ssid)"
}
