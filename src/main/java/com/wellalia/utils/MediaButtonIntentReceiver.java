/*
 * Reacts to media-button broadcasts by sending PlayerService a toggle action, but only while
 * PlayerService.getPlayer() returns a player.
 */
package com.wellalia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.wellalia.rabiulawal.PlayerService;

//toggles playback when a media button is pressed
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }

        // Only the key-down half acts, so one press (down then up) toggles once.
        if (event.getAction() == KeyEvent.ACTION_DOWN && PlayerService.getPlayer()!=null) {
            Intent startSer = new Intent(context, PlayerService.class);
            startSer.setAction("action.ACTION_TOGGLE");
            context.startService(startSer);
        }

        // Stops this ordered broadcast from reaching lower-priority receivers; it runs for every
        // media-button event that carries a key event, including up events and when no player
        // exists.
        abortBroadcast();
    }
}
