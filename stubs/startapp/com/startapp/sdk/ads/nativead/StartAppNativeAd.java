// Stand-in for StartApp (Start.io) SDK: StartAppNativeAd. Loads the requested number of native ads at once.
package com.startapp.sdk.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {

    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<>();

    public StartAppNativeAd(Context context) {
    }

    public boolean loadAd(NativeAdPreferences preferences, AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            nativeAds.clear();
            if (StartAppSDK.standInFailLoads) {
                if (listener != null) listener.onFailedToReceiveAd(this);
                return;
            }
            // StartApp may deliver fewer ads than asked; here exactly adsNumber.
            for (int i = 0; i < preferences.adsNumber; i++) nativeAds.add(new NativeAdDetails());
            if (listener != null) listener.onReceiveAd(this);
        });
        return true;
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return new ArrayList<>(nativeAds);
    }
}
