// Stand-in for Google User Messaging Platform (UMP): UserMessagingPlatform. Consent is not required unless a test asks for it; no form is fetched.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    /** Test hook: while true, consent is required (until a form is shown and dismissed) and a consent form is available. */
    public static boolean standInRequireConsent = false;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        // Without the hook, every load fails with this one error; the real SDK fails only when no
        // form can be fetched or built.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (standInRequireConsent)
                successListener.onConsentFormLoadSuccess(new ConsentForm(context));
            else
                failureListener.onConsentFormLoadFailure(new FormError(3, "No available form can be built."));
        });
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
