// Stand-in for AppLovin MAX SDK: MaxAdView, a banner. Here a plain text view that reads "Ad" once loaded.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends TextView {

    /**
     * The ad unit id is ignored and no ad is fetched.
     */
    public MaxAdView(String adUnitId, Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!AppLovinSdk.standInFailLoads) setText("Ad");
        });
    }
}
