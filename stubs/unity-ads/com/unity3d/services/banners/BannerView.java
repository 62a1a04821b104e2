// Stand-in for Unity Ads SDK: BannerView. Here a plain text view that reads "Ad" once loaded.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.unity3d.ads.UnityAds;

public class BannerView extends TextView {

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        setGravity(Gravity.CENTER);
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Unity's BannerView tells its listener the result; this stub tells none.
            if (!UnityAds.standInFailLoads) setText("Ad");
        });
    }
}
