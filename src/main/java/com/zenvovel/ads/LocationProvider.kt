package com.zenvovel.ads

import android.content.Context
import android.content.ContextWrapper
import android.location.Location

/**
 * Extends ContextWrapper so subclasses call Context methods directly; getLocation may return null.
 */
internal abstract class LocationProvider(
    context: Context
) : ContextWrapper(context) {

    /**
     * Whether the location is available for retrieving
     */
    open fun isEnabled() = true

    /**
     * Get the location information for the current device.
     */
    abstract suspend fun getLocation(): Location?

    companion object {

        /**
         * The location of the first enabled provider that has one: the fused last location, then
         * the LocationManager's last known one.
         */
        suspend fun getInternalLocation(context: Context): Location? =
            listOf(LastLocationProvider(context), LocationManagerProvider(context))
                .filter { runCatching { it.isEnabled() }.getOrDefault(false) }
                .firstNotNullOfOrNull { runCatching { it.getLocation() }.getOrNull() }

    }

}
