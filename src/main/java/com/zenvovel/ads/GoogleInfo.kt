package com.zenvovel.ads

import com.google.gson.annotations.SerializedName

/** The Google Mobile Ads application id from the manifest. */
internal data class GoogleInfo(
    @SerializedName("appId") val appId: String?
)
