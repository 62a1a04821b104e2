/*
 * Loads one AdMob interstitial with a non-personalized request and keeps it in a static field, so
 * every instance, the setter and the getter see the same ad. loadAd fills the field asynchronously
 * once the SDK reports success. A failed load leaves whatever ad was stored before.
 * getInterstitialAd returns null until the first successful load, or after a caller clears the
 * field through setInterstitialAd.
 */
package com.wellalia.adService;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.wellalia.utils.AppConfig;

public class AdMobInterstitialLoader {

    /**
     * Static, so replacing it through any instance or the setter changes what every instance
     * returns.
     */
    static InterstitialAd interstitialAd;
    private final Context context;

    public AdMobInterstitialLoader(Context context) {
        this.context = context;
    }

    public static void setInterstitialAd(InterstitialAd interstitialAd) {
        AdMobInterstitialLoader.interstitialAd = interstitialAd;
    }

    public void loadAd() {
        // Request non-personalized ads
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        // The extras bundle is attached under AdMobAdapter, so it is sent with the AdMob network's
        // part of the request.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        InterstitialAd.load(context, AppConfig.interstitialAdId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // This runs after load has already returned, so a getInterstitialAd call made
                // right after loadAd still returns the previous value.
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        });
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
}
