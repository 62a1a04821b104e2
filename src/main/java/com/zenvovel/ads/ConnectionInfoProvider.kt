/*
 * Combines the network type, VPN flag and Wi-Fi data into one NetworkState, and returns null
 * instead of a partial state if any step throws.
 */
package com.zenvovel.ads

import android.content.Context

internal object ConnectionInfoProvider {

    fun getConnectionInfo(context: Context): NetworkState? = runCatching {
        val source = NetworkStateSourceProvider.getSource(context)
        val wifi = WifiInfoProvider.getWifiData(context)

        NetworkState(
            type = source.getType(),
            vpn = source.isVpn(),
            wifi = wifi
        )
    }.getOrNull()
}
