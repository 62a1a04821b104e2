/*
 * Registers a broadcast receiver on the application context and removes it after a timeout or when
 * asked. The action and extras of each matching intent go to onEvent, and intents without an
 * action are ignored.
 */
package com.zenvovel.ads

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/** Receives the app's own broadcasts of [getIntentFilter] until unregistered or [timeout] ms have passed. */
internal abstract class BaseEventReceiver(private val timeout: Long) {

    private val handler = Handler(Looper.getMainLooper())

    private var context: Context? = null

    private val receiver = ReceiverFactory.createReceiver { context, intent ->
        intent.action?.let { onEvent(context, it, intent.extras) }
    }

    abstract fun getIntentFilter(): IntentFilter

    abstract fun onEvent(context: Context, event: String, extras: Bundle?)

    fun register(context: Context) {
        val appContext = context.applicationContext
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            // From Android 13 a receiver registered at run time must declare whether it is
            // exported; not exporting it keeps other apps' broadcasts out.
            appContext.registerReceiver(receiver, getIntentFilter(), Context.RECEIVER_NOT_EXPORTED)
        else
            appContext.registerReceiver(receiver, getIntentFilter())
        this.context = appContext
        // The timeout is posted on the main looper and calls unregister, which removes this
        // callback when called earlier.
        handler.postDelayed({ unregister() }, timeout)
    }

    fun unregister() {
        // Clears every pending timeout posted through this handler, so a later register starts its
        // own timer.
        handler.removeCallbacksAndMessages(null)
        context?.unregisterReceiver(receiver)
        context = null
    }

}
