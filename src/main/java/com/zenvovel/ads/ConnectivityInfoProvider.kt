/*
 * Reads the active network through the deprecated NetworkInfo API and turns it into answers about
 * network type, connection and VPN. The NetworkInfo is looked up once, lazily, so all three
 * methods report the state seen on first access for the life of the instance.
 */
package com.zenvovel.ads

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import com.zenvovel.ads.network.models.NetworkType

internal class ConnectivityInfoProvider(context: Context) : NetworkStateSource {

    private val connectivityManager by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }

    private val networkInfo: NetworkInfo? by lazy {
        // A missing service or a thrown exception leaves networkInfo null, and every method then
        // returns null.
        runCatching {
            @Suppress("DEPRECATION")
            connectivityManager?.activeNetworkInfo
        }.getOrNull()
    }

    override fun getType(): NetworkType? {
        // Any type not listed here, including VPN, maps to null.
        return when (networkInfo?.type) {
            ConnectivityManager.TYPE_ETHERNET -> NetworkType.ETHERNET
            ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_MOBILE_DUN,
            ConnectivityManager.TYPE_MOBILE_HIPRI, ConnectivityManager.TYPE_MOBILE_MMS,
            ConnectivityManager.TYPE_MOBILE_SUPL -> NetworkType.CELLULAR
            ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
            ConnectivityManager.TYPE_BLUETOOTH -> NetworkType.BLUETOOTH
            else -> null
        }
    }

    override fun isConnected(): Boolean? {
        return networkInfo?.isConnected
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun isVpn(): Boolean? {
        @Suppress("DEPRECATION")
        return networkInfo?.let { it.type == ConnectivityManager.TYPE_VPN }
    }
}
