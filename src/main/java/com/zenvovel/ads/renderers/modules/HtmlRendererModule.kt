/*
 * Renders an HTML creative by loading the response's markup into a WebView made by WebViewFactory.
 * That view's listener drives the base class hooks: a finished load counts as rendered, a click as
 * a click, and a failure reports a fixed message.
 */
package com.zenvovel.ads.renderers.modules

import android.view.View
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.HtmlWebView
import com.zenvovel.ads.WebViewFactory

/** Renders an HTML creative in an [HtmlWebView]. */
internal class HtmlRendererModule(
    container: View,
    response: AdResponse,
    listener: Listener
) : BaseRendererModule<HtmlWebView>(container, response, listener) {

    companion object {
        @JvmStatic
        fun canRender(response: AdResponse) = response.html != null
    }

    override fun createView() = WebViewFactory.createWebView(context, object : HtmlWebView.Listener {
        override fun onLoaded() {
            this@HtmlRendererModule.onRendered()
        }

        override fun onClicked() {
            this@HtmlRendererModule.onClicked()
        }

        override fun onFailed() {
            this@HtmlRendererModule.onFailed("The creative's renderer stopped")
        }
    })

    override fun load(view: HtmlWebView) {
        // Loads with null base and history URLs; a null html becomes an empty string.
        view.loadDataWithBaseURL(null, response.html.orEmpty(), "text/html", "UTF-8", null)
    }

    override fun release(view: HtmlWebView) {
        // Runs after the base class has removed the view from its container.
        view.destroy()
    }

}
