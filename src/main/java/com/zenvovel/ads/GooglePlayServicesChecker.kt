/*
 * Reports whether Google Play services is usable. It is true only when the availability check
 * returns SUCCESS.
 */
package com.zenvovel.ads

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

internal object GooglePlayServicesChecker {

    fun isGooglePlayAvailable(context: Context) =
        GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

}
