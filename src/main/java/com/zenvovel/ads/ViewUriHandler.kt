/*
 * Base for deep-link handlers that open a Uri with a view intent in a new task. The new-task flag
 * lets the intent start from a non-activity context.
 */
package com.zenvovel.ads

import android.content.Context
import android.content.Intent
import android.net.Uri

internal abstract class ViewUriHandler : DeepLinkHandler() {

    override fun createIntent(context: Context, uri: Uri): Intent =
        Intent(Intent.ACTION_VIEW)
            .setData(uri)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

}
