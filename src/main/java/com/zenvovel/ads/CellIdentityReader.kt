/*
 * Reads a cell ID from any cell identity object. It checks the Android cell identity types in a
 * fixed order and turns each type's ID into a Long.
 */
package com.zenvovel.ads

import android.os.Build
import android.telephony.CellIdentityCdma
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityNr
import android.telephony.CellIdentityTdscdma
import android.telephony.CellIdentityWcdma

internal class CellIdentityReader(private val identity: Any) {

    /**
     * Int IDs are widened to Long, while the NR value is already a Long. Any other type gives
     * null.
     */
    val cid: Long?
        get() = when {
            identity is CellIdentityCdma -> identity.basestationId.toLong()
            identity is CellIdentityGsm -> identity.cid.toLong()
            identity is CellIdentityLte -> identity.ci.toLong()
            // The version test comes first, so on older releases short-circuiting skips the check
            // against the newer class.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && identity is CellIdentityNr -> identity.nci
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && identity is CellIdentityTdscdma -> identity.cid.toLong()
            identity is CellIdentityWcdma -> identity.cid.toLong()
            else -> null
        }

}
