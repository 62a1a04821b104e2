/*
 * Loads one app-open ad through AdRequester and picks a module to show it. Outcomes reach the
 * single listener, and module events are forwarded through moduleListener. The module and the
 * shown flag form the state shared by load and show: loadAd sets the module and clears the flag,
 * and showAd spends it. loadAd must finish before showAd, and each load allows one show.
 */
package com.zenvovel.ads.appopen

import android.app.Activity
import android.content.Context
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdRequester
import com.zenvovel.ads.AdType
import com.zenvovel.ads.AppOpenModuleFactory
import com.zenvovel.ads.CoroutineScopes
import com.zenvovel.ads.DisplayDimensions
import com.zenvovel.ads.SdkException
import com.zenvovel.ads.appopen.modules.BaseAppOpenModule
import kotlinx.coroutines.launch

/** A full-screen ad shown when the app comes to the foreground: load it, then show it once over an activity. */
class AppOpenAd(
    private val context: Context,
    private val adUnitId: String?
) {

    interface Listener {
        fun onAppOpenLoaded(ad: AppOpenAd)
        fun onAppOpenShown(ad: AppOpenAd)
        fun onAppOpenClicked(ad: AppOpenAd)
        fun onAppOpenImpression(ad: AppOpenAd)
        fun onAppOpenDismissed(ad: AppOpenAd)
        fun onAppOpenFailedToLoad(ad: AppOpenAd, error: AdError)
        fun onAppOpenFailedToShow(ad: AppOpenAd, error: AdError)
    }

    /**
     * Nullable, so every callback is skipped while no listener is set.
     */
    private var listener: Listener? = null

    /**
     * Set only by a successful load. A later load replaces it.
     */
    private var module: BaseAppOpenModule? = null

    /**
     * Cleared by each successful load and set by the first showAd that finds a module.
     */
    private var shown = false

    /**
     * Translates module events into listener calls that carry this ad. A module's show failure
     * becomes an INTERNAL_ERROR with the module's message.
     */
    private val moduleListener = object : BaseAppOpenModule.Listener {
        override fun onImpression() {
            listener?.onAppOpenImpression(this@AppOpenAd)
        }

        override fun onClicked() {
            listener?.onAppOpenClicked(this@AppOpenAd)
        }

        override fun onDismissed() {
            listener?.onAppOpenDismissed(this@AppOpenAd)
        }

        override fun onFailedToShow(message: String) {
            listener?.onAppOpenFailedToShow(this@AppOpenAd, AdError(AdError.INTERNAL_ERROR, message))
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** True once loaded and until shown. */
    fun isAvailable() = module != null && !shown

    /** An ad that no app-open module shows fails to load. */
    fun loadAd() {
        // The request runs in a coroutine, so loadAd returns at once and the outcome arrives later
        // through the listener.
        CoroutineScopes.mainScope.launch {
            AdRequester.request(context, adUnitId, AdType.APP_OPEN, DisplayDimensions.getDimensions(context))
                .mapCatching {
                    // mapCatching turns a null module into a failure, so the "no module" case
                    // reaches onAppOpenFailedToLoad like a request error.
                    AppOpenModuleFactory.createModule(context, it, moduleListener)
                        ?: throw SdkException("No app-open module shows this ad")
                }
                .onSuccess {
                    module = it
                    // Clearing the flag lets an ad that was already shown be loaded and shown
                    // again.
                    shown = false
                    listener?.onAppOpenLoaded(this@AppOpenAd)
                }
                .onFailure { listener?.onAppOpenFailedToLoad(this@AppOpenAd, AdError.from(it)) }
        }
    }

    /** Before the ad is loaded, or once it was shown, this reports failed-to-show. */
    fun showAd(activity: Activity) {
        // Copied to a local so the null check smart-casts.
        val module = module
        if (module == null || shown) {
            listener?.onAppOpenFailedToShow(this, AdError(AdError.NOT_READY, "The ad is not loaded"))
            return
        }
        // Marked before starting, so even a failed start uses up the load and a retry needs
        // loadAd.
        shown = true
        // Shown is reported when the activity starts, before any impression event.
        if (module.show(activity)) listener?.onAppOpenShown(this)
        else listener?.onAppOpenFailedToShow(this, AdError(AdError.INTERNAL_ERROR, "The ad could not be started"))
    }

}
