package com.zenvovel.ads

import android.content.Context

internal object DeviceInfoFactory {

    fun createDeviceInfo(context: Context): LocationCapabilities {
        // A new source per call, so the flags reflect the state when called.
        val source = DeviceInfoSource(context)
        return LocationCapabilities(
            backgroundLocation = source.getBackgroundLocation(),
            coarseLocation = source.getCoarseLocation(),
            gpsLocation = source.getGpsLocation()
        )

    }
}
