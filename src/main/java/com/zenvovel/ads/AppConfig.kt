package com.zenvovel.ads

import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.mediation.models.NetworkConfig

/** The SDK's remote config, the answer to the config request. */
internal class AppConfig(
    @SerializedName("networks") val networks: List<NetworkConfig>?
)
