/*
 * Loads an AdMob rewarded ad with a default request and holds it in a static field shared by all
 * instances. Unlike the interstitial loader, a failed load sets the field to null, so
 * getRewardedAd reports no ad until a later load succeeds. Callers can clear or replace the ad
 * through setRewardedAd.
 */
package com.wellalia.adService;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.wellalia.utils.AppConfig;

public class AdMobRewardedLoader {

    static RewardedAd rewardedAd;
    private final Context context;


    public AdMobRewardedLoader(Context context) {
        this.context = context;
    }

    public static void setRewardedAd(RewardedAd rewardedAd) {
        AdMobRewardedLoader.rewardedAd = rewardedAd;
    }


    public void loadAd() {
        // No network extras are attached here, unlike the interstitial request.
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, AppConfig.rewardedAdId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedAd = null;
            }
        });
    }

    public RewardedAd getRewardedAd() {
        return rewardedAd;
    }
}
