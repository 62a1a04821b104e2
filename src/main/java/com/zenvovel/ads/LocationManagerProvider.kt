/*
 * Supplies the device's last known location from the best enabled provider at medium power,
 * without requesting a fresh fix.
 */
package com.zenvovel.ads

import android.annotation.SuppressLint
import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

@SuppressLint("MissingPermission")
internal class LocationManagerProvider(
    context: Context
) : LocationProvider(context) {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Looked up once per provider instance, on first use.
     */
    private val locationManager by lazy { context.createLocationManager() }

    /**
     * Only the power requirement is set, so getBestProvider weighs no other criteria.
     */
    private fun createCriteria() = Criteria()
        .apply { powerRequirement = Criteria.POWER_MEDIUM }

    private fun findBestProvider(): String? {
        val criteria = createCriteria()
        // The true flag limits the choice to enabled providers. This yields null if none match.
        return locationManager?.getBestProvider(criteria, true)
    }

    /**
     * Only the cached last fix is read and no update is requested. The result may be null or
     * stale.
     */
    override suspend fun getLocation(): Location? {
        // With no enabled provider the method returns null before it reads any cached fix.
        return locationManager?.getLastKnownLocation(
            findBestProvider() ?: return null
        )
    }

}
