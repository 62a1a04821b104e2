/*
 * Reports the full display size in pixels, taken from getRealMetrics. Above API level R it asks
 * the context for its display. Otherwise, or if that call throws or gives null, it falls back to
 * the window manager's default display, and it returns null when neither is available.
 */
package com.zenvovel.ads

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import com.zenvovel.ads.device.Dimensions

internal object DisplayDimensions {

    fun getDimensions(context: Context): Dimensions? {
        val display = runCatching {
            runCatching {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) return@runCatching null
                context.display
            }.getOrNull() ?: run {
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                windowManager?.defaultDisplay
            }
        }.getOrNull() ?: return null

        val metrics = DisplayMetrics()
        display.getRealMetrics(metrics)

        return Dimensions(
            width = metrics.widthPixels,
            height = metrics.heightPixels
        )
    }

}
