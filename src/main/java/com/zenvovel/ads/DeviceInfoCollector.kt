/*
 * Snapshots build fields, default locale, timezone and system display metrics into a DeviceInfo,
 * returning null if any read throws because the whole construction sits inside runCatching.
 */
package com.zenvovel.ads

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import com.zenvovel.ads.device.DeviceType
import com.zenvovel.ads.device.ScreenOrientation
import java.util.Locale
import java.util.TimeZone

/** Describes the device and its screen. */
internal object DeviceInfoCollector {

    fun collect() = runCatching {
        // Resources.getSystem() needs no Context, so metrics and configuration come from the
        // system resources rather than an app's.
        val resources = Resources.getSystem()
        val metrics = resources.displayMetrics
        val configuration = resources.configuration
        val locale = Locale.getDefault()
        // Only a "generic" fingerprint prefix counts as an emulator. Any orientation other than
        // landscape, undefined included, maps to PORTRAIT. A smallest width of 600dp or more is a
        // TABLET, so 600dp gives TABLET and 599dp gives PHONE. userAgent is null when http.agent
        // is unset.
        DeviceInfo(
            brand = Build.BRAND,
            country = locale.country,
            device = Build.DEVICE,
            emulator = Build.FINGERPRINT.startsWith("generic"),
            language = locale.language,
            locale = locale.toString(),
            model = Build.MODEL,
            orientation = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                ScreenOrientation.LANDSCAPE else ScreenOrientation.PORTRAIT,
            os = "android",
            osRelease = Build.VERSION.RELEASE,
            osVersion = Build.VERSION.SDK_INT,
            screen = Screen(
                density = metrics.density,
                dpi = metrics.densityDpi,
                height = metrics.heightPixels,
                width = metrics.widthPixels
            ),
            timezone = TimeZone.getDefault().id,
            type = if (configuration.smallestScreenWidthDp >= 600) DeviceType.TABLET else DeviceType.PHONE,
            userAgent = System.getProperty("http.agent")
        )
    }.getOrNull()

}
