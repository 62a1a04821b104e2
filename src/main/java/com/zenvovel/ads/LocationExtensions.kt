/*
 * Adds helpers that return null for the location service and for accuracy values that older
 * Android versions lack.
 */
package com.zenvovel.ads

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build

/**
 * Null when the service is missing or is of another type.
 */
internal fun Context.createLocationManager() =
    getSystemService(Context.LOCATION_SERVICE) as? LocationManager

/** Null before Oreo or when the fix has no vertical accuracy. */
internal val Location.verticalAccuracyCompat: Float?
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasVerticalAccuracy())
        /**
         * Vertical accuracy is in meters.
         */
        verticalAccuracyMeters else null

/** Null before Oreo or when the fix has no speed accuracy. */
internal val Location.speedAccuracyCompat: Float?
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasSpeedAccuracy())
        speedAccuracyMetersPerSecond else null
