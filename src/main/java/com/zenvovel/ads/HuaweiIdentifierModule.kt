/*
 * Fetches the Huawei advertising identifier on the IO dispatcher.
 */
package com.zenvovel.ads

import android.content.Context
import com.huawei.hms.ads.identifier.AdvertisingIdClient
import com.zenvovel.ads.identifier.Identifier
import com.zenvovel.ads.identifier.IdentifierType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object HuaweiIdentifierModule : BaseIdentifierModule() {

    override suspend fun fetch(context: Context): Identifier {
        return withContext(Dispatchers.IO) {
            val info = requireNotNull(AdvertisingIdClient.getAdvertisingIdInfo(context))

            // A null or empty ID, or one that UuidUtils.isZeroUuid flags, makes require throw, so
            // fetch fails instead of returning an unusable identifier.
            require(info.id?.isNotEmpty() == true && !UuidUtils.isZeroUuid(info.id))

            Identifier(info.id, info.isLimitAdTrackingEnabled, IdentifierType.HUAWEI)
        }
    }
}
