package com.zenvovel.ads.consent.models

import com.google.gson.annotations.SerializedName
import java.util.Date

/** The user's consent, read from an IAB TCF string. */
internal data class ConsentData(
    @SerializedName("createdAt") val createdAt: Date,
    @SerializedName("iabString") val iabString: String,
    @SerializedName("hasConsent") val hasConsent: Boolean,
    @SerializedName("source") val source: ConsentSource
)
