/*
 * Fetches the Google App Set ID as an Identifier. A failed require throws instead of returning.
 */
package com.zenvovel.ads

import android.content.Context
import com.google.android.gms.appset.AppSet
import com.zenvovel.ads.identifier.Identifier
import com.zenvovel.ads.identifier.IdentifierType
import kotlinx.coroutines.tasks.await

internal object GoogleAppSetIdentifier : BaseIdentifierModule() {

    override suspend fun fetch(context: Context): Identifier {
        // Throws IllegalArgumentException unless AdSettings reports the context as child-directed.
        require(AdSettings.isChildDirected(context))
        return AppSet.getClient(context).appSetIdInfo.await().let {
            // Rejects an empty ID, or one that UuidUtils.isZeroUuid flags.
            require(it.id.isNotEmpty() && !UuidUtils.isZeroUuid(it.id))
            Identifier(it.id, false, IdentifierType.GOOGLE_APP_SET)
        }
    }

}
