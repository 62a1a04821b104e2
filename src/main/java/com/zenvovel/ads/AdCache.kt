package com.zenvovel.ads

import android.content.Context

internal object AdCache {

    private val handlers = sequenceOf(
        CacheHandler
    )

    /**
     * Prepares the provided [response] for caching with the first handler that accepts it.
     *
     * @param context The context used to interact with the application resources.
     * @param response The ad response object to be processed.
     * @return false if preparing the response threw an exception; true otherwise.
     */
    suspend fun prepare(
        context: Context,
        response: AdResponse
    ) = runCatching {
        // Only the first handler whose canHandle returns true prepares the response. If none
        // matches, nothing runs and the result is still true.
        handlers
            .firstNotNullOfOrNull { handler -> 
                handler.takeIf { 
                    handler.canHandle(response) 
                } 
            }
            ?.prepare(context, response)
    }.isSuccess
}
