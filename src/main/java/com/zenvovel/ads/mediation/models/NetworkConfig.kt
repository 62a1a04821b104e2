package com.zenvovel.ads.mediation.models

import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.models.Extras

/** A mediation network from the remote config: the adapter's class name and its settings. */
class NetworkConfig(
    @SerializedName("name") val name: String,
    @SerializedName("extras") val extras: Extras?
)
