// Stand-in for AppsFlyer SDK: AppsFlyerLib. Init and start send nothing; the AppsFlyer id is made once on the device and kept.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.security.SecureRandom;

public final class AppsFlyerLib {

    /** Test hook: while true, start reports an error instead of success. */
    public static boolean standInFailStart = false;

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            // The code 10 and this message are fixed, where the SDK passes the code and reason of
            // the failed request.
            if (standInFailStart) listener.onError(10, "AppsFlyer stand-in start failed");
            else listener.onSuccess();
        });
    }

    /** The id has the SDK's shape, "<first-start millis>-<random number>", and is stored so it stays the same. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new SecureRandom().nextLong() % 10_000_000_000_000_000L);
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
