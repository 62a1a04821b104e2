package com.zenvovel.ads

internal object BidTokenFactory {

    /**
     * Creates a [CellIdentityModel] from the values read from the given object.
     */
    fun create(it: Any) = CellIdentityModel(
        CellIdentityReader(it).cid
    )

}
