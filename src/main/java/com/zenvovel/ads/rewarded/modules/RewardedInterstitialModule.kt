/*
 * Rewards an HTML or image creative when it is dismissed after a render.
 */
package com.zenvovel.ads.rewarded.modules

import android.content.Context
import com.zenvovel.ads.AdActivity
import com.zenvovel.ads.AdResponse

/** A rewarded HTML or image creative: the reward comes when it is closed after being on screen. */
internal class RewardedInterstitialModule(
    context: Context,
    response: AdResponse,
    listener: Listener
) : BaseRewardedModule(context, response, listener) {

    companion object {
        @JvmStatic
        fun matches(response: AdResponse) = response.html != null || response.imageUrl != null
    }

    override fun onEvent(event: String, message: String) {
        // reward runs before the base dispatch, so onRewarded reaches the listener ahead of
        // onDismissed. A dismissal without a render grants nothing.
        if (event == AdActivity.EVENT_DISMISS && isRendered) reward()
        super.onEvent(event, message)
    }

}
