/*
 * Routes WebView callbacks to an HtmlWebView and ignores any other WebView. Page-finished and
 * render-process-gone events are forwarded to the view. Resource requests are only logged and then
 * left to the WebView's default loading. Navigations go to the view's handleUrl only when they
 * come from a user gesture or a redirect. Both the request-object callbacks and the deprecated
 * string-URL callbacks funnel into the same two private helpers, so behaviour matches across API
 * levels.
 */
package com.zenvovel.ads

import android.annotation.TargetApi
import android.os.Build
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zenvovel.ads.extensions.toUri

internal class AdWebViewClient : WebViewClient() {

    // Methods

    private fun loadResource(view: HtmlWebView, url: String?): WebResourceResponse? {
        ZenvovelLog.d("[HtmlWebView] Loading resource $url")
        // Returning null lets the WebView fetch the resource itself; nothing is served from here.
        return null
    }

    override fun onPageFinished(view: WebView, url: String) {
        if (view is HtmlWebView) {
            view.onReady()
        }
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail?): Boolean {
        if (view is HtmlWebView) {
            view.onRenderProcessGone()
        }
        // Returning true reports the renderer crash as handled, so the app process is not killed
        // along with the renderer.
        return true
    }

    // Over SDK 21
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        if (view !is HtmlWebView) return null
        return loadResource(view, request?.url?.toString())
    }

    // Over SDK 21
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        if (view !is HtmlWebView) return false
        return handleOverride(view, NavigationRequest(request))
    }

    private fun handleOverride(view: HtmlWebView, request: NavigationRequest): Boolean {
        // A navigation with neither a gesture nor a redirect, such as a load started by script,
        // returns false and loads in place in the WebView. Otherwise the view handles the URL, and
        // returning true cancels the WebView's own load.
        if (!request.hasGesture() && !request.isRedirect()) {
            return false
        }
        view.handleUrl(request.url())
        return true
    }

    // Under SDK 21
    @Suppress("DEPRECATION")
    override fun shouldInterceptRequest(view: WebView, url: String?): WebResourceResponse? {
        if (view !is HtmlWebView) return null
        return loadResource(view, url)
    }

    // Under SDK 21
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        if (view !is HtmlWebView) return false
        // A null or unparsable URL falls back to normal loading in the WebView.
        val uri = url?.toUri() ?: return false
        // This callback carries no gesture information, so the view's own wasClicked flag is used
        // in its place.
        val hasGesture = view.wasClicked
        return handleOverride(view, NavigationRequest(hasGesture, uri = uri))
    }

}
