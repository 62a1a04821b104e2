// Stand-in for Google Mobile Ads SDK: AdLoader, which loads native ads. Each requested ad arrives in its own callback.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {

    private final NativeAd.OnNativeAdLoadedListener listener;
    private boolean loading = false;

    private AdLoader(NativeAd.OnNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    /** True until the last ad of the batch has been handed over. */
    public boolean isLoading() {
        return loading;
    }

    public void loadAds(AdRequest adRequest, int maxNumberOfAds) {
        // A failing load ends silently, with no failure callback of the kind the SDK's AdListener
        // would get.
        if (MobileAds.standInFailLoads || listener == null || maxNumberOfAds < 1) return;
        loading = true;
        Handler handler = new Handler(Looper.getMainLooper());
        for (int i = 1; i <= maxNumberOfAds; i++) {
            boolean last = i == maxNumberOfAds;
            handler.post(() -> {
                if (last) loading = false;
                listener.onNativeAdLoaded(new NativeAd() {
                });
            });
        }
    }

    public static class Builder {

        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
