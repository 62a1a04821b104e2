package com.zenvovel.ads

import com.google.gson.annotations.SerializedName

/** The MD5 and SHA-1 hashes of one value. */
internal data class HashPair(
    @SerializedName("MD5") val MD5: String,
    @SerializedName("SHA1") val SHA1: String
)
