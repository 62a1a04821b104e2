/*
 * Builds the location permission flags sent with the app info.
 */
package com.zenvovel.ads

import android.content.Context

internal object LocationCapabilitiesFactory {

    fun createLocationCapabilities(context: Context): LocationCapabilities {
        // A new source per call, so the flags reflect the state when called.
        val source = LocationPermissionSource(context)
        // Fine location also counts as coarse, and below Android 10 background access follows
        // coarse.
        return LocationCapabilities(
            backgroundLocation = source.getBackgroundLocation(),
            coarseLocation = source.getCoarseLocation(),
            gpsLocation = source.getGpsLocation()
        )

    }
}
