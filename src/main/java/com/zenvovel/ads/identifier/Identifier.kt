package com.zenvovel.ads.identifier

import com.google.gson.annotations.SerializedName

/** An advertising identifier of the device and whether the user limited ad tracking. */
internal class Identifier(
    @SerializedName("id") val id: String,
    @SerializedName("limitAdTracking") val isLimitAdTrackingEnabled: Boolean,
    @SerializedName("type") val type: IdentifierType
)
