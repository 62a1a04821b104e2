/*
 * Single-method predicate on a Uri, which a Kotlin lambda can implement.
 */
package com.zenvovel.ads

import android.net.Uri

internal fun interface UriMatcher {
    fun matches(uri: Uri): Boolean
}
