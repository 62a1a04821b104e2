/*
 * Builds a CellularInfo snapshot from TelephonyManager: operator name and codes, SIM details, data
 * network type and, when ConsentManager.canCollectData allows it, the registered cells. Each read
 * is isolated, so a failing or unsupported call leaves only its own field null, while an error
 * outside those guards makes the whole result null. The network type is read once and passed to
 * CellInfoMapper for every cell.
 */
package com.zenvovel.ads

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.zenvovel.ads.consent.ConsentManager
import com.zenvovel.ads.network.models.CellNetworkType
import kotlin.math.min

internal object TelephonyInfoCollector {

    fun collectTelephonyInfo(context: Context): CellularInfo? {
        return try {
            // Consent gates only the cell list; operator, country and SIM fields are read
            // regardless.
            val collectData = ConsentManager.canCollectData(context)
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

            @SuppressLint("MissingPermission")
            val cellInfo = if (collectData && telephonyManager != null) {
                runCatching {
                    // Keeps only cells the device is registered on; an exception, such as a
                    // missing permission, gives null.
                    telephonyManager.allCellInfo.filter { it.isRegistered }
                }.getOrNull()
            } else null

            val networkType = telephonyManager.cellNetworkType()
            val (mcc, mnc) = splitOperator(telephonyManager)

            CellularInfo(
                networkName = telephonyManager?.networkOperatorName,
                cellInfo = cellInfo?.mapNotNull {
                    // A cell that fails to map is dropped without discarding the others.
                    runCatching { CellInfoMapper.map(it, networkType) }.getOrNull()
                },
                countryCode = telephonyManager?.networkCountryIso,
                mobileCountryCode = mcc,
                mobileNetworkCode = mnc,
                networkType = networkType,
                simCarrierIdName = telephonyManager.readOrNull {
                    simCarrierIdName?.toString()
                },
                simCarrierId = telephonyManager.readOrNull {
                    // Non-positive ids are treated as unknown and become null.
                    simCarrierId.takeIf { it > 0 }
                },
                simCountryCode = telephonyManager?.simCountryIso,
            )
        } catch (e: Throwable) {
            null
        }
    }

    private fun splitOperator(manager: TelephonyManager?): List<String?> {
        val operator = manager?.networkOperator ?: return listOf(null, null)
        // The operator string is the MCC followed by the MNC, so "310260" splits into "310" and
        // "260"; a shorter string such as "31" gives "31" and an empty MNC.
        val split = min(3, operator.length)
        val mcc = operator.substring(0, split)
        val mnc = operator.substring(split)
        return listOf(mcc, mnc)
    }

    private fun <T> TelephonyManager?.readOrNull(body: TelephonyManager.() -> T?): T? =
        runCatching { body(this ?: return@runCatching null) }.getOrNull()

    private fun TelephonyManager?.cellNetworkType(): CellNetworkType? {
        val networkType = runCatching {
            // From Android R the data network type is read; older versions fall back to the
            // deprecated networkType.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                this?.dataNetworkType
            else
                @Suppress("DEPRECATION")
                this?.networkType
        }.getOrNull()

        return networkType?.let { CellNetworkType.from(it) }
    }

}
