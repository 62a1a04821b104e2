/*
 * Inlined shorthand builders for Extras, either empty or filled from key-value pairs.
 */
package com.zenvovel.ads

import com.zenvovel.ads.models.Extras

inline fun newExtras(): Extras = Extras()

inline fun extrasOf(vararg pairs: Pair<String, Any>): Extras = Extras(mapOf(*pairs))
