/*
 * Checks the app's own grant state for each location permission.
 */
package com.zenvovel.ads

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/** Which location permissions the app holds. */
internal class LocationPermissionSource(private val context: Context) {

    /** Before Q, background access comes with the foreground permission. */
    fun getBackgroundLocation() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        else getCoarseLocation()

    /**
     * Fine location implies coarse, so an app granted only fine location reports coarse as true.
     */
    fun getCoarseLocation() =
        isGranted(Manifest.permission.ACCESS_COARSE_LOCATION) || getGpsLocation()

    /**
     * True only when ACCESS_FINE_LOCATION is granted.
     */
    fun getGpsLocation() = isGranted(Manifest.permission.ACCESS_FINE_LOCATION)

    private fun isGranted(permission: String) =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

}
