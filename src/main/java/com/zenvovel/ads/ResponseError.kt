/*
 * Error body with an optional code and description, mapped by Gson from the "code" and
 * "description" keys. Both fields default to null.
 */
package com.zenvovel.ads

import com.google.gson.annotations.SerializedName

class ResponseError(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("description")
    val description: String? = null
) {
    override fun equals(other: Any?) = when {
        this === other -> true
        other !is ResponseError -> false
        code != other.code -> false
        description != other.description -> false
        else -> true
    }

    /**
     * Combines the two fields with the usual multiplier of 31, where a null field contributes 0,
     * so ResponseError() hashes to 0.
     */
    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + description.hashCode()
        return result
    }

    override fun toString() = "ResponseError(" +
            "code=$code, " +
            "description=$description" +
            ")"
}
