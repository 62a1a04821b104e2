// Stand-in for the Google Mobile Ads mediation adapter for Meta Audience Network: FacebookMediationAdapter, used only as the key of an AdRequest's network extras.
package com.google.ads.mediation.facebook;

public final class FacebookMediationAdapter {

    private FacebookMediationAdapter() {
    }
}
