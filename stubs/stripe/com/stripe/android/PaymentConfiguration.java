// Stand-in for Stripe Android's PaymentConfiguration: no network, so the key is not used.
package com.stripe.android;

import android.content.Context;

public final class PaymentConfiguration {

    private PaymentConfiguration() {
    }

    public static void init(Context context, String publishableKey) {
        // Nothing to set up: the stand-in PaymentSheet never talks to Stripe.
    }
}
