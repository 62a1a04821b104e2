/*
 * Banner module for video creatives. isSupported accepts any response with a non-null video URL.
 */
package com.zenvovel.ads.banner.modules

import android.content.Context
import com.zenvovel.ads.AdResponse

/** A banner showing a video creative. */
internal class VideoBannerModule(
    context: Context,
    response: AdResponse,
    listener: Listener
) : BaseBannerModule(context, response, listener) {

    companion object {
        @JvmStatic
        fun isSupported(response: AdResponse) = response.videoUrl != null
    }

}
