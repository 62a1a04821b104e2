package com.zenvovel.ads

import com.google.gson.annotations.SerializedName

/** The answer to an ad request: its id, the URL to call when it fails, and the ad unless there is no fill. */
internal class AdResult(
    @SerializedName("requestId") val requestId: String,
    @SerializedName("failUrl") val failUrl: String,
    @SerializedName("ad") val ad: AdResponse?
)
