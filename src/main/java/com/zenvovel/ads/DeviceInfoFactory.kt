package com.zenvovel.ads

import android.content.Context

internal object DeviceInfoFactory {

    fun createDeviceInfo(context: Context): DeviceInfo {
        // A new source per call, so the flags reflect the state when called.
        val source = DeviceInfoSource(context)
        return DeviceInfo(
            isBackgroundLocationAvailable = source.getBackgroundLocation(),
            isCoarseLocationAvailable = source.getCoarseLocation(),
            isGpsLocationAvailable = source.getGpsLocation()
        )

    }
}
