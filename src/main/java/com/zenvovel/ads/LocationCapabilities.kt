/*
 * Serializable flags for background, coarse and GPS location, written under fixed JSON names by
 * SerializedName.
 */
package com.zenvovel.ads

import com.google.gson.annotations.SerializedName

internal data class LocationCapabilities(
    @SerializedName("backgroundLocation") val backgroundLocation: Boolean,
    @SerializedName("coarseLocation") val coarseLocation: Boolean,
    @SerializedName("gpsLocation") val gpsLocation: Boolean
) {
    override fun toString() =
        "Capabilities(backgroundLocation=$backgroundLocation, coarseLocation=$coarseLocation, gpsLocation=$gpsLocation)"
}
