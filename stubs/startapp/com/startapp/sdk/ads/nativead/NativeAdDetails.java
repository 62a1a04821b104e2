// Stand-in for StartApp (Start.io) SDK: NativeAdDetails, one loaded native ad.
package com.startapp.sdk.ads.nativead;

import android.view.View;

public class NativeAdDetails {

    NativeAdDetails() {
    }

    public String getTitle() {
        // Fixed, unlike StartApp's per-ad title.
        return "Ad";
    }

    public void registerViewForInteraction(View view) {
    }
}
