/*
 * Gets the AppLovin MAX rewarded ad for the configured unit through the SDK's getInstance, starts
 * loading it and keeps it in a static field. The getter returns the object at once, and the SDK
 * object reports whether it is ready.
 */
package com.wellalia.adService;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.wellalia.utils.AppConfig;

public class AppLovinRewardedLoader {

    static MaxRewardedAd rewardedAd;
    private final Context context;

    public AppLovinRewardedLoader(Context context) {
        this.context = context;
    }

    public static void setRewardedAd(MaxRewardedAd rewardedAd) {
        AppLovinRewardedLoader.rewardedAd = rewardedAd;
    }

    public void loadAd() {
        // The context must be an Activity, or this cast throws ClassCastException.
        rewardedAd = MaxRewardedAd.getInstance(AppConfig.rewardedAdId, (Activity) context);
        rewardedAd.loadAd();
    }

    public MaxRewardedAd getRewardedAd() {
        return rewardedAd;
    }
}
