/*
 * Turns a platform cell identity into the model sent to the server, keeping only its cell id.
 */
package com.zenvovel.ads

internal object CellIdentityModelFactory {

    /**
     * Creates a [CellIdentityModel] from the values read from the given object.
     */
    fun create(identity: Any) = CellIdentityModel(
        CellIdentityReader(identity).cid
    )

}
