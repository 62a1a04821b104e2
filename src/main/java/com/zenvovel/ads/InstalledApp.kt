package com.zenvovel.ads

import com.google.gson.annotations.SerializedName

/** An app installed on the device. */
internal data class InstalledApp(
    @SerializedName("packageName") val packageName: String
)
