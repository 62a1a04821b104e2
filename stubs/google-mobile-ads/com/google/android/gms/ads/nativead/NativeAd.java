// Stand-in for Google Mobile Ads SDK: NativeAd, one loaded native ad.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public String getHeadline() {
        // The headline is always "Ad" here, not the advertiser's headline.
        return "Ad";
    }

    public void destroy() {
    }
}
