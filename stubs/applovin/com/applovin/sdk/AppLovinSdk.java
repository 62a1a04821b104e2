// Stand-in for AppLovin SDK: AppLovinSdk, the SDK entry point. Initialisation completes at once; nothing goes over the network.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {

    /** Test hook: while true, every MAX ad load of this stand-in fails. */
    public static boolean standInFailLoads = false;

    /** Test hook: how many MAX full-screen ads of this stand-in were shown. */
    public static int standInShows = 0;

    private static final AppLovinSdk instance = new AppLovinSdk();

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private boolean initialized = false;

    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public static void initializeSdk(Context context) {
        // This sets the flag before returning, where the SDK finishes initialising in the
        // background.
        instance.initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setMediationProvider(String mediationProvider) {
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }
}
