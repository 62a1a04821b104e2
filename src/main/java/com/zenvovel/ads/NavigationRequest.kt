/*
 * Carries a WebView navigation's gesture flag, redirect flag and URL, built either from a
 * WebResourceRequest or from values given directly.
 */
package com.zenvovel.ads

import android.net.Uri
import android.webkit.WebResourceRequest

/** A navigation of a creative's WebView. */
internal class NavigationRequest(
    private val gesture: Boolean,
    private val redirect: Boolean = false,
    private val uri: Uri
) {

    constructor(request: WebResourceRequest) : this(request.hasGesture(), request.isRedirect, request.url)

    fun hasGesture() = gesture

    fun isRedirect() = redirect

    fun url() = uri

}
