/*
 * Creates an AppLovin MAX interstitial for the configured unit, starts loading it and stores it in
 * a static field shared by all instances. The getter returns the object at once, before loading
 * finishes, and leaves readiness to the SDK object.
 */
package com.wellalia.adService;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.wellalia.utils.AppConfig;

public class AppLovinInterstitialLoader {

    static MaxInterstitialAd interstitialAd;
    private final Context context;

    public AppLovinInterstitialLoader(Context context) {
        this.context = context;
    }

    public static void setInterstitialAd(MaxInterstitialAd maxInterstitialAd) {
        interstitialAd = maxInterstitialAd;
    }

    public void loadAd() {
        // The context must be an Activity, or this cast throws ClassCastException. Each call
        // replaces the previously stored object.
        interstitialAd = new MaxInterstitialAd(AppConfig.interstitialAdId, (Activity) context);
        interstitialAd.loadAd();
    }

    public MaxInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
}
