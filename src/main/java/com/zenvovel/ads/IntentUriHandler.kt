/*
 * Handles deep links with the intent scheme by parsing the whole URI string back into an Intent. A
 * malformed string makes parseUri throw.
 */
package com.zenvovel.ads

import android.content.Context
import android.content.Intent
import android.net.Uri

internal object IntentUriHandler : DeepLinkHandler() {

    override fun canHandle(uri: Uri) = uri.hasScheme("intent")

    override fun createIntent(context: Context, uri: Uri): Intent {
        return Intent.parseUri(
            /* uri = */ uri.toString(),
            /* flags = */ Intent.URI_INTENT_SCHEME
        )
    }

}
