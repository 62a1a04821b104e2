/*
 * Wraps one private SharedPreferences file named after the package; edit runs the block on a
 * single editor and saves it asynchronously with apply.
 */
package com.zenvovel.ads

import android.content.Context
import android.content.SharedPreferences

internal object SharedPreferencesHelper {

    private const val PREFERENCES_NAME = "com.zenvovel.ads"

    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun edit(context: Context, function: SharedPreferences.Editor.() -> Unit) {
        getPreferences(context).edit().apply(function).apply()
    }

}
