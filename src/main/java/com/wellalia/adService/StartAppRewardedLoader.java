/*
 * Creates a new StartApp ad, loads it in rewarded-video mode and stores it in a static field
 * shared by all instances. The load listener is empty, so nothing here tracks success or failure;
 * callers must ask the returned StartAppAd itself.
 */
package com.wellalia.adService;

import android.content.Context;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppRewardedLoader {

    static StartAppAd rewardedAd;
    private final Context context;

    public StartAppRewardedLoader(Context context) {
        this.context = context;
    }

    public static void setRewardedAd(StartAppAd rewardedAd) {
        StartAppRewardedLoader.rewardedAd = rewardedAd;
    }

    public void loadAd() {
        rewardedAd = new StartAppAd(context);
        rewardedAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {

            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {

            }
        });
    }

    public StartAppAd getRewardedAd() {
        return rewardedAd;
    }
}
