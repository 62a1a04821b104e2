/*
 * Lists the transports an active network can be reported as.
 */
package com.zenvovel.ads.network.models

/** The transport of the active network. */
internal enum class NetworkType {
    ETHERNET,
    CELLULAR,
    WIFI,
    BLUETOOTH
}
