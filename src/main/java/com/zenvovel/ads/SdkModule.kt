/*
 * Contract for SDK parts set up once with a context during SDK initialisation.
 */
package com.zenvovel.ads

import android.content.Context

/** A part of the SDK that is set up once when the SDK is initialised. */
internal interface SdkModule {
    fun initialize(context: Context)
}
