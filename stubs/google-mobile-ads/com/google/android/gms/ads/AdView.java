// Stand-in for Google Mobile Ads SDK: AdView, a banner. Here a plain text view that reads "Ad" once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // A failing load leaves the view blank and calls no AdListener.
            if (!MobileAds.standInFailLoads) setText("Ad");
        });
    }
}
