/*
 * Provides one lazily built, shared Gson instance that formats Date fields with milliseconds and a
 * numeric zone offset.
 */
package com.zenvovel.ads

import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal object JsonProvider {

    private val gsonInstance by lazy {
        GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .create()
    }

    fun getGson(): Gson = gsonInstance

}
