/*
 * Runs one ad request from start to end: it builds the request body, fills it, sends it, and
 * prefetches the ad's media before returning it. Everything after the context lookup runs on the
 * IO dispatcher, and runCatching turns any thrown exception into a failed Result.
 */
package com.zenvovel.ads

import android.content.Context
import com.zenvovel.ads.device.Dimensions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object AdRequester {

    /**
     * Asks the server for one ad of [type] for [adUnitId] and fetches its media. An error answer
     * or an answer without an ad (no fill, whose fail URL is then called) fails with
     * [SdkException]; a failed call fails with its own exception.
     */
    suspend fun request(
        context: Context,
        adUnitId: String?,
        type: AdType,
        dimensions: Dimensions?
    ): Result<AdResponse> = runCatching {
        val appContext = context.applicationContext
        withContext(Dispatchers.IO) {
            val request = AdRequest(
                adUnitId = adUnitId.orEmpty(),
                agent = null,
                bidTokens = null,
                childDirected = AdSettings.isChildDirected(appContext),
                maxContentRating = null,
                test = null,
                type = type
            )
            // The shared payload is filled before the size is set; force makes execute fill every
            // section, the advertising identifier included.
            request.execute(appContext, force = true)
            request.updateDimensions(appContext, dimensions)

            val answer = ServicesHolder.services.requestAd(request)
            // An envelope without data fails with the server's error description, or with "No
            // answer" when it gives none.
            val result = answer.data ?: throw SdkException(answer.error?.description ?: "No answer")
            val ad = result.ad ?: run {
                EventLogger.logFailure(appContext, result)
                throw SdkException("No fill")
            }
            AdCache.prepare(appContext, ad)
            ad
        }
    }

}
