/*
 * Hosts an HTML creative with JavaScript enabled and reports load, click and failure to a single
 * listener. onReady, onRenderProcessGone and handleUrl pass events on to that listener, and
 * touches set wasClicked so that later navigations can be judged as user clicks. Setting a new
 * listener replaces the old one, and a null listener silences every event.
 */
package com.zenvovel.ads

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.MotionEvent
import android.webkit.WebView

/** The WebView an HTML creative runs in; clicks leave it through [DeepLinkResolver]. */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
internal class HtmlWebView(context: Context) : WebView(context) {

    interface Listener {
        fun onLoaded()
        fun onClicked()
        fun onFailed()
    }

    private var listener: Listener? = null

    /** Whether the user has touched the creative, for navigations that carry no gesture flag. */
    var wasClicked = false
        private set

    init {
        settings.javaScriptEnabled = true
        // Each view gets its own client; JavaScript must be enabled for the creative's scripts to
        // run.
        webViewClient = AdWebViewClient()
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Set when the finger lifts and never reset, so it stays true for the life of the view.
        if (event.action == MotionEvent.ACTION_UP) wasClicked = true
        return super.onTouchEvent(event)
    }

    fun onReady() {
        listener?.onLoaded()
    }

    fun onRenderProcessGone() {
        listener?.onFailed()
    }

    /** Opens a URI the creative navigated to; it counts as a click when something opened it. */
    fun handleUrl(uri: Uri) {
        // A URI the resolver cannot handle reports nothing to the listener.
        if (DeepLinkResolver.canHandle(context, uri)) listener?.onClicked()
    }

}
