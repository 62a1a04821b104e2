/*
 * Holds the JSON body of an ad request: the ad unit, its format and flags, and the slot's size in
 * pixels and dp. The size fields start null and are set only through updateDimensions, after the
 * inherited payload fields are filled.
 */
package com.zenvovel.ads

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.device.Dimensions

internal class AdRequest(

    // Identifier of the ad unit being requested.
    @SerializedName("adUnitId")
    private val adUnitId: String,

    @SerializedName("agent")
    private val agent: String?,

    @SerializedName("bidTokens")
    private val bidTokens: Map<String, String>?,

    @SerializedName("childDirected")
    private val childDirected: Boolean,

    // Ad contents' maximum content rating.
    @SerializedName("maxContentRating")
    private val maxContentRating: AdContentRating?,

    @SerializedName("test")
    private val test: Boolean?,

    // Ad unit type.
    @SerializedName("type")
    private val type: AdType,

) : RequestPayload() {

    // Width of the ad in pixels.
    @SerializedName("adWidth")
    private var adWidth: Int? = null

    // Height of the ad in pixels.
    @SerializedName("adHeight")
    private var adHeight: Int? = null

    /**
     * The same width in dp, which Dimensions works out with the given context.
     */
    @SerializedName("adWidthDp")
    private var adWidthDp: Int? = null

    @SerializedName("adHeightDp")
    private var adHeightDp: Int? = null

    /**
     * Null dimensions set all four size fields to null, so they serialize as absent instead of
     * keeping earlier values.
     */
    internal fun updateDimensions(
        context: Context,
        dimensions: Dimensions?
    ) {
        adHeight = dimensions?.height
        adWidth = dimensions?.width
        adHeightDp = dimensions?.heightDp(context)
        adWidthDp = dimensions?.widthDp(context)
    }

}
