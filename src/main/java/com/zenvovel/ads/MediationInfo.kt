package com.zenvovel.ads

import com.google.gson.annotations.SerializedName

/** The mediation adapters present in the app. */
internal data class MediationInfo(
    @SerializedName("adapters") val adapters: List<MediationAdapterInfo>
)
