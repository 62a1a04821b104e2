/*
 * Decides whether a URI is handled: schemeless URIs and schemes listed in UriSchemes.schemes give
 * false, otherwise handlers claiming the URI are tried in order.
 */
package com.zenvovel.ads

import android.content.Context
import android.net.Uri

internal object DeepLinkResolver {
    
    private val handlers = listOf(
        IntentUriHandler,
        AppUriHandler,
        FallbackUriHandler
    )
    
    fun canHandle(context: Context, uri: Uri): Boolean {
        val scheme = uri.scheme
        if (scheme.isNullOrEmpty())  return false
        if (uri.scheme in UriSchemes.schemes) return false
        
        // The lazy sequence stops at the first handler returning true; a handler that throws
        // counts as not handled.
        return handlers
            .asSequence()
            .filter { it.canHandle(uri) }
            .mapNotNull { runCatching { it.handle(context, uri) }.getOrNull() }
            .any { it }
    }
    
}
