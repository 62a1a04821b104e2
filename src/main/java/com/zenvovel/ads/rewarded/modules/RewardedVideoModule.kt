/*
 * Adds only a matches check. The reward comes from the base class's EVENT_COMPLETE handling, when
 * the video plays to its end.
 */
package com.zenvovel.ads.rewarded.modules

import android.content.Context
import com.zenvovel.ads.AdResponse

/** A rewarded video: the reward comes when the video has played to its end. */
internal class RewardedVideoModule(
    context: Context,
    response: AdResponse,
    listener: Listener
) : BaseRewardedModule(context, response, listener) {

    companion object {
        @JvmStatic
        fun matches(response: AdResponse) = response.videoUrl != null
    }

}
