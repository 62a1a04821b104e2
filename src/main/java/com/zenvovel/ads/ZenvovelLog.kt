/*
 * Writes the SDK's messages to Logcat at verbose, debug or error level under one shared tag, with
 * an optional throwable for errors.
 */
package com.zenvovel.ads

import android.util.Log

/** The SDK's log, written under one tag. */
internal object ZenvovelLog {

    private const val TAG = "Zenvovel"

    fun v(message: String) {
        Log.v(TAG, message)
    }

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }

    fun e(message: String, throwable: Throwable) {
        Log.e(TAG, message, throwable)
    }

}
