package com.zenvovel.ads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal object ReceiverFactory {

    /**
     * Create a BroadcastReceiver from lambda/block
     *
     * @param block Method to execute upon Broadcast receipt
     */
    fun createReceiver(block: (Context, Intent) -> Unit) = object : BroadcastReceiver() {
        // The block runs inside onReceive, so it must return quickly or the broadcast may time
        // out.
        override fun onReceive(context: Context, intent: Intent) {
            block(context, intent)
        }
    }

}
