/*
 * Loads a rewarded ad for the base AdLoader by suspending until RewardedAd.load reports back,
 * turning that callback into a Success carrying the ad or a Failure carrying the LoadAdError.
 */
package com.zenvovel.ads

import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal class RewardedAdLoader(
    context: Context,
    adUnitId: String,
    request: AdManagerAdRequest
) : AdLoader<RewardedAd>(context, "rewarded", adUnitId, request) {

    /**
     * Bridges the SDK's callback API to the suspended caller; each outcome resumes the same
     * continuation with a LoadResult instead of throwing.
     */
    private class RewardedLoadCallback(
        private val continuation: CancellableContinuation<AdLoader.LoadResult<RewardedAd>>,
    ) : RewardedAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedAd) {
            continuation.resume(AdLoader.LoadResult.Success(ad))
        }

        override fun onAdFailedToLoad(e: LoadAdError) {
            continuation.resume(AdLoader.LoadResult.Failure(e))
        }
    }

    override suspend fun loadAd(): AdLoader.LoadResult<RewardedAd> {
        // Cancelling the caller only ends the wait and does not withdraw the load request; a later
        // callback resuming the cancelled continuation is ignored.
        return suspendCancellableCoroutine { continuation ->
            RewardedAd.load(
                context,
                adUnitId,
                adRequest,
                RewardedLoadCallback(continuation)
            )
        }
    }
}
