/*
 * Handles the sleep-timer broadcast: if the stored timer is still on, it switches the timer off in
 * preferences and then asks PlayerService to stop.
 */
package com.wellalia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellalia.rabiulawal.PlayerService;

public class SleepTimerReceiver extends BroadcastReceiver {

    PrefsStore prefs;

    @Override
    public void onReceive(Context context, Intent intent) {

        prefs = new PrefsStore(context);
        // Preferences are read fresh on every broadcast, so a timer switched off before delivery
        // leaves this a no-op; any exception is only printed.
        try {
            //check if timer is running
            if (prefs.isSleepTimerOn()) {
                //set timer off
                prefs.setSleepTimer(false, 0, 0);

                Intent stopSer = new Intent(context, PlayerService.class);
                stopSer.setAction("action.ACTION_STOP");
                context.startService(stopSer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
