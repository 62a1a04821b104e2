/*
 * Request payload that carries only optional extras, serialized under the "extras" key. Two
 * instances are equal exactly when their extras are equal, and a null extras hashes to 0.
 */
package com.zenvovel.ads

import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.models.Extras

internal class LogRequest(
    @SerializedName("extras")
    private val extras: Extras?
) : RequestPayload() {
    override fun equals(other: Any?) = when {
        this === other -> true
        other !is LogRequest -> false
        extras != other.extras -> false
        else -> true
    }

    override fun hashCode(): Int =
        extras.hashCode()

    override fun toString() = "LogRequest(" +
            "extras=$extras" +
            ")"
}
