/*
 * Reads the advertising id and limit-ad-tracking flag from Settings.Secure on the IO dispatcher
 * and wraps them in an AMAZON-typed Identifier, throwing IllegalArgumentException when either
 * setting is missing.
 */
package com.zenvovel.ads

import android.content.ContentResolver
import android.content.Context
import android.provider.Settings
import com.zenvovel.ads.identifier.Identifier
import com.zenvovel.ads.identifier.IdentifierType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object AmazonIdentifierModule : BaseIdentifierModule() {

    private const val ADVERTISING_ID = "advertising_id"

    private const val LIMIT_AD_TRACKING = "limit_ad_tracking"

    override suspend fun fetch(context: Context) = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        val advertisingId = readAdvertisingId(resolver)
        val limitAdTracking = readLimitAdTracking(resolver)

        // getInt falls back to -1 when the setting is absent, so -1 marks a missing flag; any
        // other non-zero value means tracking is limited.
        require(!advertisingId.isNullOrEmpty() && limitAdTracking != -1)
        Identifier(advertisingId, limitAdTracking != 0, IdentifierType.AMAZON)
    }

    private fun readAdvertisingId(resolver: ContentResolver) =
        Settings.Secure.getString(resolver, ADVERTISING_ID)

    private fun readLimitAdTracking(resolver: ContentResolver) =
        Settings.Secure.getInt(resolver, LIMIT_AD_TRACKING, -1)

}
