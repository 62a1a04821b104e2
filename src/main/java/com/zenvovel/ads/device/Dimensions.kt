/*
 * A pixel size that converts to dp with the display density.
 */
package com.zenvovel.ads.device

import android.content.Context
import kotlin.math.roundToInt

/** A size in pixels. */
internal data class Dimensions(
    val width: Int,
    val height: Int
) {
    fun widthDp(context: Context) = toDp(context, width)

    fun heightDp(context: Context) = toDp(context, height)

    /**
     * Divides by density and rounds. For example, 1080 px at density 2.625 is 411.4, which gives
     * 411 dp.
     */
    private fun toDp(context: Context, pixels: Int) =
        (pixels / context.resources.displayMetrics.density).roundToInt()
}
