/*
 * Holds one mediation adapter's id and versions, mapped to JSON keys by Gson.
 */
package com.zenvovel.ads

import com.google.gson.annotations.SerializedName

data class MediationAdapterInfo(

    @SerializedName("id")
    val id: String,

    @SerializedName("networkVersion")
    val networkVersion: String?,

    @SerializedName("version")
    val version: String

)
