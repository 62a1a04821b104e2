// Stand-in for AppLovin MAX SDK: the shared load/show behaviour of the MAX full-screen ads (not a public SDK class).
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

abstract class FullscreenAd {

    final MaxAd ad = new MaxAd() {
    };
    MaxAdListener listener;
    private final String adUnitId;
    private boolean ready = false;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !AppLovinSdk.standInFailLoads;
            if (listener == null) return;
            if (ready) listener.onAdLoaded(ad);
            else listener.onAdLoadFailed(adUnitId, new MaxError() {
            });
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        boolean wasReady = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (!wasReady) {
                listener.onAdDisplayFailed(ad, new MaxError() {
                });
                return;
            }
            AppLovinSdk.standInShows++;
            // Nothing is drawn: onAdDisplayed and onAdHidden come back to back in one posted task,
            // where the SDK reports hidden only once the user closes the ad.
            listener.onAdDisplayed(ad);
            onShown();
            listener.onAdHidden(ad);
        });
    }

    /** Runs between displayed and hidden; a rewarded ad grants its reward here. */
    void onShown() {
    }
}
