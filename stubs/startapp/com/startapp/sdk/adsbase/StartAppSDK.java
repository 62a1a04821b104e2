// Stand-in for StartApp (Start.io) SDK: StartAppSDK, the SDK entry point. Initialisation completes at once; nothing goes over the network.
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppSDK {

    /** Test hook: while true, every StartApp ad load of this stand-in fails. */
    public static boolean standInFailLoads = false;

    /** Test hook: how many StartApp full-screen ads of this stand-in were shown. */
    public static int standInShows = 0;

    private StartAppSDK() {
    }

    /**
     * StartApp starts its SDK here; this stub ignores every argument.
     */
    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }

    public static void setTestAdsEnabled(boolean enabled) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }
}
