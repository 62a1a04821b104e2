/*
 * Loads an app-open ad by wrapping the callback-based AppOpenAd.load in a suspending call, so the
 * AdLoader base gets back one LoadResult.
 */
package com.zenvovel.ads

import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal class AppOpenAdLoader(
    context: Context,
    unitId: String,
    request: AdManagerAdRequest
) : AdLoader<AppOpenAd>(context, "app-open", unitId, request) {

    /**
     * Suspends until either callback fires, and each resumes once with Success or Failure, so a
     * load error comes back as a value rather than an exception.
     */
    override suspend fun loadAd() =
        suspendCancellableCoroutine<LoadResult<AppOpenAd>> { cont ->
            AppOpenAd.load(context, adUnitId,
                adRequest, object: AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        cont.resume(LoadResult.Success(ad))
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        cont.resume(LoadResult.Failure(error))
                    }
                })
        }
}
