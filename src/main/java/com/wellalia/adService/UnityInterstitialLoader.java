/*
 * Requests a Unity Ads interstitial for the configured placement and records the outcome in a
 * static flag shared across the app. The ad itself stays inside Unity Ads, so isLoaded is the only
 * state kept here. resetLoaded clears the flag without touching the SDK.
 */
package com.wellalia.adService;

import com.wellalia.utils.AppConfig;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

public class UnityInterstitialLoader {

    public static boolean isLoaded = false;

    public static void resetLoaded() {
        isLoaded = false;
    }

    public void loadAd() {
        UnityAds.load(AppConfig.interstitialAdId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                isLoaded = true;
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
                isLoaded = false;
            }
        });
    }
}
