// Stand-in for Google Mobile Ads SDK: NativeAdView, the frame that holds a native ad's views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    private View headlineView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Only the headline text is filled in, while the SDK also records impressions and clicks.
        if (headlineView instanceof android.widget.TextView) {
            ((android.widget.TextView) headlineView).setText(nativeAd.getHeadline());
        }
    }
}
