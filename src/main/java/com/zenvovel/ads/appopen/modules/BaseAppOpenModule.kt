/*
 * Base for app-open modules: it holds the response and hands it to AdActivity, then maps the
 * activity's events to the module listener. Subclasses add only a static check of which responses
 * they accept.
 */
package com.zenvovel.ads.appopen.modules

import android.app.Activity
import android.content.Context
import com.zenvovel.ads.AdActivity
import com.zenvovel.ads.AdResponse

/** Shows one app-open response full screen over the caller's activity. */
internal abstract class BaseAppOpenModule(
    protected val context: Context,
    protected val response: AdResponse,
    private val listener: Listener
) {

    /**
     * Receives the activity's events translated for the ad that owns the module.
     */
    interface Listener {
        fun onImpression()
        fun onClicked()
        fun onDismissed()
        fun onFailedToShow(message: String)
    }

    /** False when the ad's activity could not be started. */
    fun show(activity: Activity) = AdActivity.start(activity, response) { event, extras ->
        when (event) {
            // Render maps to impression, and other unknown events are ignored.
            AdActivity.EVENT_RENDER -> listener.onImpression()
            AdActivity.EVENT_CLICK -> listener.onClicked()
            AdActivity.EVENT_DISMISS -> listener.onDismissed()
            // A missing extras bundle or message gives an empty string.
            AdActivity.EVENT_ERROR -> listener.onFailedToShow(extras?.getString(AdActivity.EXTRA_MESSAGE).orEmpty())
        }
    }

}
