/*
 * Builds a new Zenvovel interstitial for the configured unit, starts loading it and stores it in a
 * static field shared by every instance, the setter and the getter. The getter returns the object
 * at once, and the SDK object tracks whether loading has finished.
 */
package com.wellalia.adService;

import android.content.Context;

import com.wellalia.utils.AppConfig;
import com.zenvovel.ads.interstitial.InterstitialAd;

public class ZenvovelInterstitialLoader {

    static InterstitialAd interstitialAd;
    private final Context context;

    public ZenvovelInterstitialLoader(Context context) {
        this.context = context;
    }

    public static void setInterstitialAd(InterstitialAd interstitialAd) {
        ZenvovelInterstitialLoader.interstitialAd = interstitialAd;
    }

    public void loadAd() {
        interstitialAd = new InterstitialAd(context, AppConfig.interstitialAdId);
        interstitialAd.loadAd();
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
}
