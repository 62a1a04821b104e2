/*
 * Loads a rewarded ad and shows it through a module chosen for the response. loadAd requests on
 * the main coroutine scope, then RewardedModuleSelector picks the module inside mapCatching, so a
 * selector failure reaches onFailure just like a request failure. showAd marks the ad shown and
 * asks the module to start. The module's events come back through moduleListener, which turns them
 * into Listener calls carrying this ad. module and shown are the shared state: a successful load
 * replaces the module and clears shown.
 */
package com.zenvovel.ads.rewarded

import android.content.Context
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdRequester
import com.zenvovel.ads.AdType
import com.zenvovel.ads.CoroutineScopes
import com.zenvovel.ads.DisplayDimensions
import com.zenvovel.ads.RewardedModuleSelector
import com.zenvovel.ads.rewarded.models.Reward
import com.zenvovel.ads.rewarded.modules.BaseRewardedModule
import kotlinx.coroutines.launch

/** A full-screen ad that grants a reward: load it, then show it once in the SDK's own activity. */
class RewardedAd(
    private val context: Context,
    private val adUnitId: String?
) {

    interface Listener {
        fun onRewardedLoaded(ad: RewardedAd)
        fun onRewardedShown(ad: RewardedAd)
        fun onRewardedClicked(ad: RewardedAd)
        fun onRewardedImpression(ad: RewardedAd)
        fun onRewardedDismissed(ad: RewardedAd)
        fun onRewardedCompleted(ad: RewardedAd, reward: Reward)
        fun onRewardedFailedToLoad(ad: RewardedAd, error: AdError)
        fun onRewardedFailedToShow(ad: RewardedAd, error: AdError)
    }

    private var listener: Listener? = null

    private var module: BaseRewardedModule? = null

    private var shown = false

    /**
     * One instance shared by every module this ad loads. Each callback reads listener when it
     * fires, so a null listener drops the event.
     */
    private val moduleListener = object : BaseRewardedModule.Listener {
        override fun onImpression() {
            listener?.onRewardedImpression(this@RewardedAd)
        }

        override fun onClicked() {
            listener?.onRewardedClicked(this@RewardedAd)
        }

        override fun onRewarded(reward: Reward) {
            listener?.onRewardedCompleted(this@RewardedAd, reward)
        }

        override fun onDismissed() {
            listener?.onRewardedDismissed(this@RewardedAd)
        }

        override fun onFailedToShow(message: String) {
            // Show errors from the module become INTERNAL_ERROR, carrying the module's message,
            // which may be empty.
            listener?.onRewardedFailedToShow(this@RewardedAd, AdError(AdError.INTERNAL_ERROR, message))
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** True once loaded and until shown. */
    fun isAvailable() = module != null && !shown

    /** An ad that no rewarded module shows fails to load. */
    fun loadAd() {
        CoroutineScopes.mainScope.launch {
            AdRequester.request(context, adUnitId, AdType.REWARDED, DisplayDimensions.getDimensions(context))
                .mapCatching { RewardedModuleSelector.selectModule(context, it, moduleListener) }
                .onSuccess {
                    module = it
                    // A new load makes the ad showable again.
                    shown = false
                    listener?.onRewardedLoaded(this@RewardedAd)
                }
                .onFailure { listener?.onRewardedFailedToLoad(this@RewardedAd, AdError.from(it)) }
        }
    }

    /** Before the ad is loaded, or once it was shown, this reports failed-to-show. */
    fun showAd() {
        val module = module
        if (module == null || shown) {
            listener?.onRewardedFailedToShow(this, AdError(AdError.NOT_READY, "The ad is not loaded"))
            return
        }
        // Set before show is attempted, so a failed start still uses up the loaded module.
        shown = true
        if (module.show()) listener?.onRewardedShown(this)
        else listener?.onRewardedFailedToShow(this, AdError(AdError.INTERNAL_ERROR, "The ad could not be started"))
    }

}
