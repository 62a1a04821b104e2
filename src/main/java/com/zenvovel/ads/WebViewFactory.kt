/*
 * Builds the HtmlWebView on the application context, so the view never holds an Activity. It then
 * attaches the given listener, which may be null.
 */
package com.zenvovel.ads

import android.content.Context

internal object WebViewFactory {

    fun createWebView(context: Context, listener: HtmlWebView.Listener?): HtmlWebView {
        return HtmlWebView(context.applicationContext).apply {
            setListener(listener)
        }
    }

}
