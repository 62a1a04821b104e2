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

}
