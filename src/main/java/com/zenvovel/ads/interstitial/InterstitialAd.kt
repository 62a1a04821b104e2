/*
 * Loads a full-screen ad through AdRequester and shows it by starting AdActivity, passing the
 * activity's events to one optional Listener. loadAd runs on the main coroutine scope, stores the
 * response and clears shown on success. showAd checks that response, sets shown before starting
 * the activity, and maps each activity event to a listener call. The two methods share response
 * and shown, so loadAd must succeed before showAd, and a second showAd fails until another load
 * succeeds.
 */
package com.zenvovel.ads.interstitial

import android.content.Context
import com.zenvovel.ads.AdActivity
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdRequester
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.AdType
import com.zenvovel.ads.CoroutineScopes
import com.zenvovel.ads.DisplayDimensions
import kotlinx.coroutines.launch

/** A full-screen ad: load it, then show it once in the SDK's own activity. */
class InterstitialAd(
    private val context: Context,
    private val adUnitId: String?
) {

    interface Listener {
        fun onInterstitialLoaded(ad: InterstitialAd)
        fun onInterstitialShown(ad: InterstitialAd)
        fun onInterstitialClicked(ad: InterstitialAd)
        fun onInterstitialImpression(ad: InterstitialAd)
        fun onInterstitialDismissed(ad: InterstitialAd)
        fun onInterstitialFailedToLoad(ad: InterstitialAd, error: AdError)
        fun onInterstitialFailedToShow(ad: InterstitialAd, error: AdError)
    }

    /**
     * Read at each callback rather than captured, so a listener set after showAd still gets the
     * later activity events.
     */
    private var listener: Listener? = null

    private var response: AdResponse? = null

    private var shown = false

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** True once loaded and until shown. */
    fun isAvailable() = response != null && !shown

    fun loadAd() {
        CoroutineScopes.mainScope.launch {
            AdRequester.request(context, adUnitId, AdType.INTERSTITIAL, DisplayDimensions.getDimensions(context))
                .onSuccess {
                    response = it
                    // A fresh load makes the ad showable again, even after an earlier showAd.
                    shown = false
                    listener?.onInterstitialLoaded(this@InterstitialAd)
                }
                .onFailure { listener?.onInterstitialFailedToLoad(this@InterstitialAd, AdError.from(it)) }
        }
    }

    /** Before the ad is loaded, or once it was shown, this reports failed-to-show. */
    fun showAd() {
        val ad = response
        if (ad == null || shown) {
            listener?.onInterstitialFailedToShow(this, AdError(AdError.NOT_READY, "The ad is not loaded"))
            return
        }
        // Set before the activity is started, so a failed start also uses up this load.
        shown = true
        val started = AdActivity.start(context, ad) { event, extras ->
            when (event) {
                AdActivity.EVENT_RENDER -> listener?.onInterstitialImpression(this)
                AdActivity.EVENT_CLICK -> listener?.onInterstitialClicked(this)
                AdActivity.EVENT_DISMISS -> listener?.onInterstitialDismissed(this)
                AdActivity.EVENT_ERROR -> listener?.onInterstitialFailedToShow(this,
                    AdError(AdError.INTERNAL_ERROR, extras?.getString(AdActivity.EXTRA_MESSAGE).orEmpty()))
            }
        }
        if (started) listener?.onInterstitialShown(this)
        else listener?.onInterstitialFailedToShow(this, AdError(AdError.INTERNAL_ERROR, "The ad could not be started"))
    }

}
