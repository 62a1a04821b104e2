// Stand-in for Google Mobile Ads SDK: MobileAds, the SDK entry point. Initialisation completes at once; nothing goes over the network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    /** Test hook: while true, every load of this stand-in (all formats) fails with "no fill". */
    public static boolean standInFailLoads = false;

    /** Test hook: how many full-screen ads of this stand-in (interstitial, rewarded, app-open) were shown. */
    public static int standInShows = 0;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }
}
