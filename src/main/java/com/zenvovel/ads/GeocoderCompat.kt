package com.zenvovel.ads

import android.location.Address
import android.location.Geocoder
import android.os.Build
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Awaits the result of a location lookup for the given [latitude] and [longitude] using a [Geocoder].
 * Compatible with platforms both before and since Tiramisu.
 *
 * @param geocoder The [Geocoder] instance used to perform the lookup.
 * @param latitude The latitude of the location.
 * @param longitude The longitude of the location.
 * @param maxResults The maximum number of results to return.
 * @return A list of [Address] objects that match the given coordinates.
 */
@Throws(IOException::class)
internal suspend fun getFromLocationAwait(
    geocoder: Geocoder,
    latitude: Double,
    longitude: Double,
    maxResults: Int
) = suspendCoroutine<List<Address>?> { cont ->
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        // Before Tiramisu the lookup blocks the calling thread, and an IOException thrown here
        // propagates out of this suspend function.
        @Suppress("DEPRECATION")
        cont.resume(geocoder.getFromLocation(latitude, longitude, maxResults))
    } else geocoder.getFromLocation(latitude, longitude, maxResults, object : Geocoder.GeocodeListener {
        // Since Tiramisu the result arrives through the listener rather than as a return value,
        // and a failure as an error message, thrown here as an IOException as before Tiramisu.
        override fun onGeocode(addresses: MutableList<Address>) = cont.resume(addresses)
        override fun onError(errorMessage: String?) = cont.resumeWithException(IOException(errorMessage))
    })
}
