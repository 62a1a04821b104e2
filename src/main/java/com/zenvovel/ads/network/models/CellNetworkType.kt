/*
 * Sorts TelephonyManager network type codes into four cellular generations.
 */
package com.zenvovel.ads.network.models

import android.telephony.TelephonyManager

/** The generation of the cellular data network. */
internal enum class CellNetworkType {
    CELL_2G,
    CELL_3G,
    CELL_4G,
    CELL_5G;

    companion object {
        /** Maps a TelephonyManager.NETWORK_TYPE_* code; null for an unknown one. */
        fun from(type: Int) = when (type) {
            // For example NETWORK_TYPE_EDGE gives CELL_2G and NETWORK_TYPE_HSPAP gives CELL_3G.
            // NETWORK_TYPE_UNKNOWN, or any code not listed here, falls to else and yields null, so
            // callers must handle a missing generation.
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> CELL_2G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> CELL_3G
            // IWLAN, cellular service carried over Wi-Fi, is grouped with LTE here.
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> CELL_4G
            TelephonyManager.NETWORK_TYPE_NR -> CELL_5G
            else -> null
        }
    }
}
