/*
 * Gives each install a stable id and writes it onto request payloads.
 */
package com.zenvovel.ads

import android.content.Context

internal object BaseRequestFactory {

    private const val AUID_KEY = "auid"

    /** The install's own id, made on first use and then kept in the SDK's preferences. */
    fun auid(context: Context) =
        SharedPreferencesHelper.getPreferences(context).getStringOrPut(AUID_KEY) { UuidUtils.randomUuid() }

    /**
     * Sets only the install id; the identifier field is left as it was.
     */
    fun initialize(request: BasePayload, context: Context) {
        request.auid = auid(context)
    }

}
