/*
 * Starts AdActivity for one rewarded response and turns the activity's events into Listener calls.
 * show passes a callback that records a render in isRendered before onEvent dispatches the event.
 * Subclasses override onEvent to decide when reward is called. reward passes the response's
 * reward, or an empty Reward when it has none, at most once.
 */
package com.zenvovel.ads.rewarded.modules

import android.content.Context
import com.zenvovel.ads.AdActivity
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.rewarded.models.Reward

/** Shows one rewarded response full screen and grants its reward once. */
internal abstract class BaseRewardedModule(
    protected val context: Context,
    protected val response: AdResponse,
    private val listener: Listener
) {

    interface Listener {
        fun onImpression()
        fun onClicked()
        fun onRewarded(reward: Reward)
        fun onDismissed()
        fun onFailedToShow(message: String)
    }

    /** Whether the creative has been on screen. */
    protected var isRendered = false
        private set

    /**
     * Stays true once set, so a second completion or dismissal grants nothing more.
     */
    private var isRewarded = false

    /** False when the ad's activity could not be started. */
    fun show() = AdActivity.start(context, response) { event, extras ->
        if (event == AdActivity.EVENT_RENDER) isRendered = true
        onEvent(event, extras?.getString(AdActivity.EXTRA_MESSAGE).orEmpty())
    }

    /** A finished video grants the reward. */
    protected open fun onEvent(event: String, message: String) {
        when (event) {
            AdActivity.EVENT_RENDER -> listener.onImpression()
            AdActivity.EVENT_CLICK -> listener.onClicked()
            AdActivity.EVENT_COMPLETE -> reward()
            AdActivity.EVENT_DISMISS -> listener.onDismissed()
            AdActivity.EVENT_ERROR -> listener.onFailedToShow(message)
        }
    }

    protected fun reward() {
        if (isRewarded) return
        isRewarded = true
        listener.onRewarded(response.reward ?: Reward())
    }

}
