/*
 * Builds a UserLocation from a given or internally obtained Location, and can add a geocoded
 * address. It runs only when consent allows location collection. Any failure along the way,
 * including missing consent or a missing location, turns into a null result instead of an
 * exception.
 */
package com.zenvovel.ads

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import com.zenvovel.ads.consent.ConsentManager
import java.util.Date
import java.util.Locale

internal object UserLocationFactory {

    @Suppress("TooGenericExceptionCaught")
    suspend fun create(
        context: Context,
        location: Location?,
        includeAddress: Boolean
    ): UserLocation? = try {
        // Without consent this require throws, and the catch turns that into null.
        require(ConsentManager.canCollectLocation(context))

        // A caller-supplied location wins, and the internal provider is asked only when none is
        // passed.
        val loc = requireNotNull(location ?: LocationProvider.getInternalLocation(context))
        val latitude = loc.latitude
        val longitude = loc.longitude
        // Address fields stay null when includeAddress is false or geocoding gives nothing.
        val address = if (includeAddress) getAddress(context, latitude, longitude) else null

        UserLocation(
            accuracy = UserLocation.Accuracy(
                horizontal = loc.accuracy,
                vertical = loc.verticalAccuracyCompat
            ),
            adminArea = address?.adminArea,
            altitude = loc.altitude,
            bearing = loc.bearing,
            city = address?.locality,
            country = address?.countryCode,
            date = Date(loc.time),
            feature = address?.featureName,
            latitude = latitude,
            longitude = longitude,
            postalCode = address?.postalCode,
            provider = loc.provider,
            speed = UserLocation.Speed(
                accuracy = loc.speedAccuracyCompat,
                value = loc.speed
            ),
            subAdminArea = address?.subAdminArea,
            subLocality = address?.subLocality,
            subThoroughfare = address?.subThoroughfare,
            thoroughfare = address?.thoroughfare
        )
    } catch (e: Throwable) {
        null
    }

    @Suppress("TooGenericExceptionCaught")
    private suspend fun getAddress(
        context: Context,
        latitude: Double,
        longitude: Double
    ): Address? = try {
        // Asks a Geocoder fixed to Locale.US for at most one result; an empty list or an error
        // gives null.
        getFromLocationAwait(Geocoder(context, Locale.US), latitude, longitude, 1)
            ?.firstOrNull()
    } catch (e: Throwable) {
        null
    }
}
