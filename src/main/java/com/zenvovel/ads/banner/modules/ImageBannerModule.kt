/*
 * Banner module for image creatives. isSupported accepts any response with a non-null image URL.
 */
package com.zenvovel.ads.banner.modules

import android.content.Context
import com.zenvovel.ads.AdResponse

/** A banner showing an image creative. */
internal class ImageBannerModule(
    context: Context,
    response: AdResponse,
    listener: Listener
) : BaseBannerModule(context, response, listener) {

    companion object {
        @JvmStatic
        fun isSupported(response: AdResponse) = response.imageUrl != null
    }

}
