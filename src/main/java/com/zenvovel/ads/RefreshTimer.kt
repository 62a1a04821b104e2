/*
 * Repeats a callback on the main looper at a fixed interval. A running flag makes start and stop
 * idempotent, and the interval is fixed until stop and start again.
 */
package com.zenvovel.ads

import android.os.Handler
import android.os.Looper

/** Calls [callback] on the main thread every interval until stopped. */
internal class RefreshTimer(private val callback: () -> Unit) {

    private val handler = Handler(Looper.getMainLooper())
    private var interval = 0L
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            // The next tick is posted before the callback runs, so a stop() called inside the
            // callback removes it and the timer halts.
            handler.postDelayed(this, interval)
            callback()
        }
    }

    /** False when the timer is already running. */
    fun start(intervalMs: Long): Boolean {
        // A second start while running keeps the old interval and reports false.
        if (running) return false
        running = true
        interval = intervalMs
        handler.postDelayed(tick, intervalMs)
        return true
    }

    /** False when the timer was not running. */
    fun stop(): Boolean {
        if (!running) return false
        running = false
        handler.removeCallbacks(tick)
        return true
    }

}
