// Stand-in for Google Mobile Ads SDK: AdError, the error handed to failure callbacks.
package com.google.android.gms.ads;

/**
 * This class lacks the SDK's getCode, getMessage and getDomain.
 */
public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }
}
