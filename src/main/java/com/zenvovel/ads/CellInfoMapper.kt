/*
 * Pulls the identity object out of a telephony CellInfo so it can become the request's cell model.
 */
package com.zenvovel.ads

import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import com.zenvovel.ads.network.models.CellNetworkType

internal object CellInfoMapper {

    /** The cell's identity; throws for a kind of cell this API level cannot read. */
    fun map(info: CellInfo, type: CellNetworkType?): CellIdentityModel {
        val identity: Any = when {
            // From Android 11 every CellInfo exposes getCellIdentity, so any kind of cell works;
            // older versions read only the four kinds listed, and an NR or TD-SCDMA cell there
            // throws.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> info.cellIdentity
            info is CellInfoGsm -> info.cellIdentity
            info is CellInfoLte -> info.cellIdentity
            info is CellInfoCdma -> info.cellIdentity
            info is CellInfoWcdma -> info.cellIdentity
            else -> throw IllegalArgumentException("Unknown cell ${info.javaClass.simpleName} on $type")
        }
        return CellIdentityModelFactory.create(identity)
    }

}
