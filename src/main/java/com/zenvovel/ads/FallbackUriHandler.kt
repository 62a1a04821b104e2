/*
 * A handler that accepts every URI and uses the plain view intent.
 */
package com.zenvovel.ads

import android.net.Uri

/** Opens any URI with whatever handles it, the browser included. */
internal object FallbackUriHandler : ViewUriHandler() {

    override fun canHandle(uri: Uri) = true

}
