/*
 * Fixed set of URI schemes a creative's click may never open.
 */
package com.zenvovel.ads

/** Schemes a click in a creative may never open. */
internal object UriSchemes {
    val schemes: Collection<String> = setOf("about", "data", "file", "javascript")
}
