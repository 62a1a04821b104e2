/*
 * Creates a new StartApp ad for the given context and starts loading it without a listener,
 * keeping it in a static field shared by all instances. Callers read it through the getter or
 * replace it through the setter.
 */
package com.wellalia.adService;

import android.content.Context;

import com.startapp.sdk.adsbase.StartAppAd;

public class StartAppInterstitialLoader {

    private final Context context;

    static StartAppAd interstitialAd;
    public StartAppInterstitialLoader(Context context) {
        this.context = context;
    }

    public static void setInterstitialAd(StartAppAd interstitialAd) {
        StartAppInterstitialLoader.interstitialAd = interstitialAd;
    }

    public void loadAd() {
        interstitialAd = new StartAppAd(context);
        interstitialAd.loadAd();
    }

    public StartAppAd getInterstitialAd() {
        return interstitialAd;
    }
}
