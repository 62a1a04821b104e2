/*
 * Forwards info and error lines to android.util.Log under the tag given at construction.
 */
package com.zenvovel.ads.logging

import android.util.Log

/** Writes log lines under its own tag. */
internal class Logger(private val tag: String) {

    fun i(message: String) {
        Log.i(tag, message)
    }

    fun e(message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }

}
