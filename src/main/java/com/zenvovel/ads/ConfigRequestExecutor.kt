/*
 * Fills a config request before it is sent to fetch the remote config.
 */
package com.zenvovel.ads

import android.content.Context

internal object ConfigRequestExecutor {

    /** Fills every section of the request, the advertising identifier included. */
    suspend fun execute(request: ConfigRequest, context: Context) =
        request.execute(context, force = true)

}
