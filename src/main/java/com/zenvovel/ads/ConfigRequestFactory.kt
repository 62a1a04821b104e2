/*
 * Creates a ConfigRequest, runs ConfigRequestExecutor.execute on it with the context, and returns
 * it.
 */
package com.zenvovel.ads

import android.content.Context

internal object ConfigRequestFactory {
    suspend fun create(context: Context) = ConfigRequest().also {
        ConfigRequestExecutor.execute(it, context)
    }
}
