/*
 * Base for modules that each read one source of advertising identifiers.
 */
package com.zenvovel.ads

import android.content.Context
import com.zenvovel.ads.identifier.Identifier

/** Reads one kind of advertising identifier; throws when the device has none. */
internal abstract class BaseIdentifierModule {
    abstract suspend fun fetch(context: Context): Identifier
}
