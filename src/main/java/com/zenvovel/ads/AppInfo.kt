/*
 * Describes the host app for Gson, with each JSON key matching its property name, and the
 * installer, utm, version and versionName values may be null.
 */
package com.zenvovel.ads

import com.google.gson.annotations.SerializedName

/**
 * App information.
 */
internal data class AppInfo(
    @SerializedName("appId") val appId: String,
    @SerializedName("capabilities") val capabilities: LocationCapabilities,
    @SerializedName("installer") val installer: String?,
    @SerializedName("permissions") val permissions: List<String>,
    @SerializedName("sdkPlatform") val sdkPlatform: String,
    @SerializedName("sdkVersion") val sdkVersion: String,
    @SerializedName("utm") val utm: String?,
    @SerializedName("version") val version: Long?,
    @SerializedName("versionName") val versionName: String?
) {
    /**
     * Lists all nine fields but uses the prefix "App(" instead of the class name, so log output
     * will not show "AppInfo".
     */
    override fun toString(): String =
        "App(appId=$appId, capabilities=$capabilities, installer=$installer, permissions=$permissions, " +
            "sdkPlatform=$sdkPlatform, sdkVersion=$sdkVersion, utm=$utm, version=$version, " +
            "versionName=$versionName)"
}
