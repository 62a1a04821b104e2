/*
 * Reports the active network's type, connection and VPN state, each null when unknown.
 */
package com.zenvovel.ads

import com.zenvovel.ads.network.models.NetworkType

/** The state of the active network; null where unknown. */
internal interface NetworkStateSource {
    fun getType(): NetworkType?
    fun isConnected(): Boolean?
    fun isVpn(): Boolean?
}
