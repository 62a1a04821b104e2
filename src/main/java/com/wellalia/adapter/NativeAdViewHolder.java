/*
 * Binds whichever native ad object a row holds into one ad view, choosing the path by the object's
 * runtime type, and hides the view when the object is neither kind.
 */
package com.wellalia.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.wellalia.rabiulawal.R;

/**
 * A native-ad row (layout_native_ad): an AdMob NativeAd or a StartApp NativeAdDetails in the ad
 * view; a row without an ad shows nothing.
 */
class NativeAdViewHolder extends RecyclerView.ViewHolder {

    LinearLayout container;
    NativeAdView adView;
    TextView title;

    NativeAdViewHolder(View view) {
        super(view);
        container = view.findViewById(R.id.ll_native_ad);
        adView = view.findViewById(R.id.nav_native_ad);
        title = view.findViewById(R.id.tv_native_ad_title);
    }

    void bind(Object ad) {
        if (ad instanceof NativeAd) {
            title.setText(((NativeAd) ad).getHeadline());
            // The headline view is registered before setNativeAd, the order AdMob's NativeAdView
            // uses to attach its asset views.
            adView.setHeadlineView(title);
            adView.setNativeAd((NativeAd) ad);
            adView.setVisibility(View.VISIBLE);
        } else if (ad instanceof NativeAdDetails) {
            title.setText(((NativeAdDetails) ad).getTitle());
            ((NativeAdDetails) ad).registerViewForInteraction(adView);
            adView.setVisibility(View.VISIBLE);
        } else {
            // Also taken for null, since instanceof is false for it. Every branch sets visibility
            // because a recycled holder may have been hidden earlier.
            adView.setVisibility(View.GONE);
        }
    }
}
