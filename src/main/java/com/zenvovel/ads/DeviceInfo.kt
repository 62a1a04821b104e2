/*
 * Holds the device description that Gson serializes, each property written under the JSON key in
 * its SerializedName annotation; only emulator, os and type are non-null.
 */
package com.zenvovel.ads

import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.device.DeviceType
import com.zenvovel.ads.device.ScreenOrientation

internal data class DeviceInfo(
    @SerializedName("brand") val brand: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("device") val device: String?,
    @SerializedName("emulator") val emulator: Boolean,
    @SerializedName("language") val language: String?,
    @SerializedName("locale") val locale: String?,
    @SerializedName("model") val model: String?,
    @SerializedName("orientation") val orientation: ScreenOrientation?,
    @SerializedName("os") val os: String,
    @SerializedName("osRelease") val osRelease: String?,
    @SerializedName("osVersion") val osVersion: Int?,
    @SerializedName("screen") val screen: Screen?,
    @SerializedName("timezone") val timezone: String?,
    @SerializedName("type") val type: DeviceType,
    @SerializedName("userAgent") val userAgent: String?,
) {

    /**
     * Labels the output Device rather than DeviceInfo and prints every property in declaration
     * order, using the nested values' own toString.
     */
    override fun toString(): String =
        "Device(brand=$brand, country=$country, device=$device, emulator=$emulator, language=$language, " +
            "locale=$locale, model=$model, orientation=$orientation, os=$os, osRelease=$osRelease, " +
            "osVersion=$osVersion, screen=$screen, timezone=$timezone, type=$type, userAgent=$userAgent)"

}
