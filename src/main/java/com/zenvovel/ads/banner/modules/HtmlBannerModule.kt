/*
 * Banner module for HTML creatives. isSupported accepts any response whose html is non-null.
 */
package com.zenvovel.ads.banner.modules

import android.content.Context
import com.zenvovel.ads.AdResponse

/** A banner showing an HTML creative. */
internal class HtmlBannerModule(
    context: Context,
    response: AdResponse,
    listener: Listener
) : BaseBannerModule(context, response, listener) {

    companion object {
        @JvmStatic
        fun isSupported(response: AdResponse) = response.html != null
    }

}
