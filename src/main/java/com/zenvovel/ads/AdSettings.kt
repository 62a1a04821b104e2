/*
 * Reads publisher settings from the SDK's shared preferences and keeps the listeners told about
 * child-directed changes.
 */
package com.zenvovel.ads

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet

/** The publisher's settings, kept in the SDK's preferences. */
internal object AdSettings {

    private const val CHILD_DIRECTED_KEY = "childDirected"
    private const val USER_ID_KEY = "userId"

    /**
     * Copy-on-write, so listeners can be added while another thread iterates over them; adding an
     * equal listener twice keeps one copy.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()

    /** False unless the app was marked as directed at children. */
    fun isChildDirected(context: Context) =
        SharedPreferencesHelper.getPreferences(context).getBoolean(CHILD_DIRECTED_KEY, false)

    /**
     * Null when no user id has been stored.
     */
    fun getUserId(context: Context): String? =
        SharedPreferencesHelper.getPreferences(context).getString(USER_ID_KEY, null)

    fun addListener(listener: Listener) {
        listeners += listener
    }

    interface Listener {
        fun onChildDirectedChanged(value: Boolean)
    }

}
