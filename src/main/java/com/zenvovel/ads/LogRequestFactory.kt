/*
 * Builds a log request without forcing and runs execute on it before returning the request.
 */
package com.zenvovel.ads

import android.content.Context
import com.zenvovel.ads.models.Extras

internal object LogRequestFactory {

    suspend fun create(context: Context, extras: Extras?) = LogRequest(extras).also {
        it.execute(context, force = false)
    }

}
