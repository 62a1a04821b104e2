// Stand-in for Google Mobile Ads SDK: FullScreenContentCallback, the show events of a full-screen ad.
package com.google.android.gms.ads;

/**
 * This class lacks the SDK's onAdImpression and onAdClicked.
 */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
