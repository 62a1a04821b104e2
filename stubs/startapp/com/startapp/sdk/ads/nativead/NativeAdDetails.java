// Stand-in for StartApp (Start.io) SDK: NativeAdDetails, one loaded native ad.
package com.startapp.sdk.ads.nativead;

public class NativeAdDetails {

    NativeAdDetails() {
    }
}
