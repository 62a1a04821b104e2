/*
 * Collects details of the current Wi-Fi connection, but only when ConsentManager allows data
 * collection. Before Android S the info comes from WifiManager; from S on it comes from the active
 * network's capabilities, where missing capabilities or a non-Wi-Fi transport throw and end in
 * null.
 */
package com.zenvovel.ads

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import com.zenvovel.ads.consent.ConsentManager

internal object WifiInfoProvider {

    private fun getWifiInfo(context: Context): WifiInfo? = runCatching {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            @Suppress("DEPRECATION")
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            wifiManager?.connectionInfo
        } else {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val network = connectivityManager?.activeNetwork
            val networkCapabilities = requireNotNull(connectivityManager?.getNetworkCapabilities(network))

            require(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))

            networkCapabilities.transportInfo as? WifiInfo
        }
    }.getOrNull()

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun getWifiData(context: Context): WifiData? {
        val hasConsent = ConsentManager.canCollectData(context)
        if (!hasConsent) return null

        val info = getWifiInfo(context)?.takeIf {
            // An SSID equal to WifiManager.UNKNOWN_SSID discards the whole record.
            it.ssid != WifiManager.UNKNOWN_SSID
        } ?: return null

        return WifiData(
            bssid = info.bssid,
            frequency = info.frequency.takeIf { it > 0 },
            rssi = info.rssi,
            ssid = info.ssid
        )
    }
}
