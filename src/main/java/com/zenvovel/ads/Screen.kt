/*
 * Screen metrics mapped by Gson to the JSON keys density, dpi, height and width, where density and
 * dpi may be null.
 */
package com.zenvovel.ads

import com.google.gson.annotations.SerializedName

internal data class Screen(
    @SerializedName("density")
    val density: Float?,

    @SerializedName("dpi")
    val dpi: Int?,

    @SerializedName("height")
    val height: Int,

    @SerializedName("width")
    val width: Int
)
