// Stand-in for StartApp (Start.io) SDK: Banner. Here a plain text view that reads "Ad" once loaded.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.startapp.sdk.adsbase.StartAppSDK;

public class Banner extends TextView {

    public Banner(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!StartAppSDK.standInFailLoads) setText("Ad");
        });
    }
}
