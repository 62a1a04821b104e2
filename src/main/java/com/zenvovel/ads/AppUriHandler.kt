/*
 * Handles every URI but requires an app that is not a browser to open it.
 */
package com.zenvovel.ads

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

/** Opens a URI in an app that handles it, never in a browser. */
internal object AppUriHandler : ViewUriHandler() {

    override fun canHandle(uri: Uri) = true

    override fun createIntent(context: Context, uri: Uri): Intent {
        val intent = super.createIntent(context, uri)
        // The non-browser flag exists only from Android 11; on older versions the intent may still
        // open in a browser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            intent.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER)
        return intent
    }

}
