/*
 * Base for handlers that turn a URI from a creative into an activity intent and start it; the
 * handlers differ in which URIs they accept.
 */
package com.zenvovel.ads

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens one kind of URI clicked in a creative. */
internal abstract class DeepLinkHandler {

    abstract fun canHandle(uri: Uri): Boolean

    abstract fun createIntent(context: Context, uri: Uri): Intent

    /** False when no activity could be started. The SDK may open it from any context, hence a new task. */
    fun handle(context: Context, uri: Uri) = createIntent(context, uri)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .tryStartActivity(context)

}

/**
 * The match ignores case, so "HTTPS" matches "https"; a URI with no scheme never matches.
 */
internal fun Uri.hasScheme(scheme: String) = this.scheme.equals(scheme, ignoreCase = true)
