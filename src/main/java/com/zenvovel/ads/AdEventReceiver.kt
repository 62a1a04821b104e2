/*
 * Listens through BaseEventReceiver, with the given timeout, for five ad broadcast actions and
 * passes each event name and its extras straight to the callback.
 */
package com.zenvovel.ads

import android.content.Context
import android.content.IntentFilter
import android.os.Bundle

internal class AdEventReceiver(
    timeout: Long,
    private val callback: (event: String, extras: Bundle?) -> Unit
) : BaseEventReceiver(timeout = timeout) {

    /**
     * The filter is built once per receiver and returned unchanged by getIntentFilter.
     */
    private val intentFilter = IntentFilter().apply {
        addAction("click")
        addAction("complete")
        addAction("dismiss")
        addAction("error")
        addAction("render")
    }

    override fun getIntentFilter() = intentFilter

    override fun onEvent(context: Context, event: String, extras: Bundle?) {
        callback(event, extras)
    }
}
