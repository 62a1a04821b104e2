// Stand-in for Google Mobile Ads SDK: AdManagerAdRequest, an Ad Manager flavour of AdRequest (used here only as a type).
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

public final class AdManagerAdRequest extends AdRequest {

    private AdManagerAdRequest() {
    }
}
