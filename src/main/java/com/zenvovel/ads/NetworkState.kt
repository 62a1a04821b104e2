/*
 * Serializable snapshot of network type, VPN and Wi-Fi data, where every field is nullable and may
 * be absent.
 */
package com.zenvovel.ads

import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.network.models.NetworkType

internal data class NetworkState(
    @SerializedName("type") val type: NetworkType?,
    @SerializedName("vpn") val vpn: Boolean?,
    @SerializedName("wifi") val wifi: WifiData?
) {
    override fun toString() = "Network(type=$type, vpn=$vpn, wifi=$wifi)"
}
