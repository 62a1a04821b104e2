package com.zenvovel.ads

import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.network.models.CellNetworkType

/** The cellular network and SIM, as sent in a request. */
internal data class CellularInfo(
    @SerializedName("networkName") val networkName: String?,
    @SerializedName("cellInfo") val cellInfo: List<CellIdentityModel>?,
    @SerializedName("countryCode") val countryCode: String?,
    @SerializedName("mobileCountryCode") val mobileCountryCode: String?,
    @SerializedName("mobileNetworkCode") val mobileNetworkCode: String?,
    @SerializedName("networkType") val networkType: CellNetworkType?,
    @SerializedName("simCarrierIdName") val simCarrierIdName: String?,
    @SerializedName("simCarrierId") val simCarrierId: Int?,
    @SerializedName("simCountryCode") val simCountryCode: String?
)
