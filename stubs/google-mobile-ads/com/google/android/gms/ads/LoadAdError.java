// Stand-in for Google Mobile Ads SDK: LoadAdError, the error handed to load-failure callbacks.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
