/*
 * Holds the fields every request body shares; both start null and are set before the request is
 * sent.
 */
package com.zenvovel.ads

import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.identifier.Identifier

/**
 * The part every request to the server carries: the install's id and, when collected, the
 * device's advertising identifier.
 */
internal open class BasePayload {

    /**
     * Set by BaseRequestFactory from the id kept in preferences.
     */
    @SerializedName("auid")
    var auid: String? = null

    @SerializedName("identifier")
    var identifier: Identifier? = null

}
