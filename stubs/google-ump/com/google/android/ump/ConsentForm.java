// Stand-in for Google User Messaging Platform (UMP): ConsentForm. Shown, it records consent as obtained and reports dismissed without error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ConsentForm {

    private final Context context;

    ConsentForm(Context context) {
        this.context = context.getApplicationContext();
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        // No form appears, while the library displays one and waits for the user's choice.
        new Handler(Looper.getMainLooper()).post(() -> {
            context.getSharedPreferences(ConsentInformation.PREFS, Context.MODE_PRIVATE)
                    .edit().putBoolean(ConsentInformation.KEY_OBTAINED, true).apply();
            listener.onConsentFormDismissed(null);
        });
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
