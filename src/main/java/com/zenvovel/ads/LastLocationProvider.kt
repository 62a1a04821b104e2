/*
 * Reads the fused provider's last known location as a suspending call. It counts as enabled only
 * when the base provider is enabled and Google Play services are available.
 */
package com.zenvovel.ads

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

@SuppressLint("MissingPermission")
internal class LastLocationProvider(
    context: Context
) : LocationProvider(context) {

    private val fusedClient by lazy { LocationServices.getFusedLocationProviderClient(context) }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    override fun isEnabled() = super.isEnabled() &&
            GooglePlayServicesChecker.isGooglePlayAvailable(this)

    /**
     * A failure resumes with null rather than throwing, so callers treat a failed lookup like a
     * missing location. The fused client itself may also return null when it has no cached
     * location.
     */
    override suspend fun getLocation() = suspendCancellableCoroutine<Location?> { cont ->
        fusedClient
            .lastLocation
            .apply {
                addOnFailureListener { cont.resume(null) }
                addOnSuccessListener { cont.resume(it) }
            }
    }
}
