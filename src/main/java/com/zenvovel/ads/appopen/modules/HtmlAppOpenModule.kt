/*
 * App-open module for HTML creatives. canParse is static through JvmStatic and accepts any
 * response whose html is non-null.
 */
package com.zenvovel.ads.appopen.modules

import android.content.Context
import com.zenvovel.ads.AdResponse

/** An app-open ad with an HTML creative. */
internal class HtmlAppOpenModule(
    context: Context,
    response: AdResponse,
    listener: Listener
) : BaseAppOpenModule(context, response, listener) {

    companion object {
        @JvmStatic
        fun canParse(response: AdResponse) = response.html != null
    }

}
