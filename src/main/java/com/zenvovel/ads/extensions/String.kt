package com.zenvovel.ads.extensions

import android.net.Uri

/**
 * Null when the string cannot be parsed.
 */
internal fun String.toUri(): Uri? = runCatching { Uri.parse(this) }.getOrNull()
