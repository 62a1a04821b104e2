/*
 * Wraps a cell ID so Gson serializes it under the key "cid".
 */
package com.zenvovel.ads

import com.google.gson.annotations.SerializedName

internal data class CellIdentityModel(
    @SerializedName("cid") private val cid: Long?
) {

    override fun toString() = "CellIdentity(cid=$cid)"

}
