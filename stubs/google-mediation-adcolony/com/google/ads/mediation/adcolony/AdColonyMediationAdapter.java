// Stand-in for the Google Mobile Ads mediation adapter for AdColony: AdColonyMediationAdapter, which holds the shared AdColony app options.
package com.google.ads.mediation.adcolony;

import com.adcolony.sdk.AdColonyAppOptions;

public final class AdColonyMediationAdapter {

    private static final AdColonyAppOptions appOptions = new AdColonyAppOptions();

    private AdColonyMediationAdapter() {
    }

    public static AdColonyAppOptions getAppOptions() {
        return appOptions;
    }
}
