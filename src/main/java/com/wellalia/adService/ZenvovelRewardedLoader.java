/*
 * Builds a new Zenvovel rewarded ad for the configured unit, starts loading it and stores it in a
 * static field shared across instances. The getter returns the object at once, and its loaded
 * state is left to the SDK object.
 */
package com.wellalia.adService;

import android.content.Context;

import com.wellalia.utils.AppConfig;
import com.zenvovel.ads.rewarded.RewardedAd;

public class ZenvovelRewardedLoader {

    static RewardedAd rewardedAd;
    private final Context context;

    public ZenvovelRewardedLoader(Context context) {
        this.context = context;
    }

    public static void setRewardedAd(RewardedAd rewardedAd) {
        ZenvovelRewardedLoader.rewardedAd = rewardedAd;
    }

    public void loadAd() {
        rewardedAd = new RewardedAd(context, AppConfig.rewardedAdId);
        rewardedAd.loadAd();
    }

    public RewardedAd getRewardedAd() {
        return rewardedAd;
    }
}
