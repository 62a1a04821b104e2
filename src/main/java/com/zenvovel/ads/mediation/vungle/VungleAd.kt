/*
 * Wraps a single Vungle placement so callers can load and play its ad and get the results through
 * one Listener. load() reports success at once if the SDK can already play the ad, and otherwise
 * starts an SDK load with loadCallback. show() plays the ad with playCallback. Both callbacks pass
 * on only events whose id matches this placement.
 */
package com.zenvovel.ads.mediation.vungle

import com.vungle.warren.AdConfig
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback

class VungleAd(
    private val placementId: String,
    private val adMarkup: String?,
    private val listener: Listener
) {

    //region Callbacks
    private val loadCallback = object : LoadAdCallback {
        override fun onAdLoad(id: String?) {
            // An event for any other placement id, or a null id, is dropped, so the listener hears
            // only about this placement.
            if (placementId != id) return
            listener.onAdLoad()
        }

        override fun onError(id: String?, exception: VungleException) {
            if (placementId != id) return
            listener.onAdLoadError(exception)
        }
    }

    private val playCallback = object : PlayAdCallback {
        override fun onAdClick(id: String?) {
            if (placementId != id) return
            listener.onAdClick()
        }

        // Only the single-argument onAdEnd below reaches the listener; this overload ignores
        // completion and call-to-action data.
        override fun onAdEnd(
            id: String?,
            completed: Boolean,
            isCTAClicked: Boolean
        ) { }

        override fun onAdEnd(id: String?) {
            if (placementId != id) return
            listener.onAdEnd()
        }

        override fun onAdLeftApplication(id: String?) { }

        override fun onAdRewarded(id: String?) {
            if (placementId != id) return
            listener.onAdRewarded()
        }

        override fun onAdStart(id: String?) {
            if (placementId != id) return
            listener.onAdStart()
        }

        override fun onAdViewed(id: String?) {
            if (placementId != id) return
            listener.onAdViewed()
        }

        override fun onError(id: String?, exception: VungleException?) {
            if (placementId != id) return
            listener.onAdPlayError(exception)
        }

        override fun creativeId(id: String?) { }
    }
    //endregion

    //region Ad state
    val isReady: Boolean
        get() = Vungle.canPlayAd(placementId)
    //endregion

    //region Public methods
    fun load() {
        // If an ad is already playable, no load is requested, and onAdLoad fires synchronously
        // before load() returns. It passes placementId so the id check lets it through.
        if (isReady) {
            loadCallback.onAdLoad(placementId)
            return
        }

        val config = AdConfig()
        Vungle.loadAd(placementId, adMarkup, config, loadCallback)
    }

    fun show() {
        // Passes null instead of an AdConfig. show() does not check isReady first.
        Vungle.playAd(placementId, adMarkup, null, playCallback)
    }
    //endregion

    interface Listener {
        fun onAdClick()
        fun onAdEnd()
        fun onAdLoad()
        /**
         * The load path always passes a non-null exception here; only play errors can arrive as
         * null.
         */
        fun onAdLoadError(error: VungleException?)
        fun onAdPlayError(error: VungleException?)
        fun onAdRewarded()
        fun onAdStart()
        fun onAdViewed()
    }
}
