// Stand-in for Stripe Android's PaymentSheet: shows no sheet; the user cancels
// unless a test called standInPay, and the result is posted to the main Looper.
package com.stripe.android.paymentsheet;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

public final class PaymentSheet {

    private static boolean payNext;

    private final PaymentSheetResultCallback callback;

    public PaymentSheet(ComponentActivity activity, PaymentSheetResultCallback callback) {
        // Stripe registers an activity result launcher here, so it must be built before the
        // activity starts; this stub only keeps the callback.
        this.callback = callback;
    }

    /** Test hook: the next sheet presented completes the payment instead of being cancelled. */
    public static void standInPay(boolean pay) {
        payNext = pay;
    }

    public void presentWithPaymentIntent(String paymentIntentClientSecret, Configuration configuration) {
        PaymentSheetResult result = payNext ? PaymentSheetResult.Completed.INSTANCE : PaymentSheetResult.Canceled.INSTANCE;
        payNext = false;
        new Handler(Looper.getMainLooper()).post(() -> callback.onPaymentSheetResult(result));
    }

    public static final class Configuration {

        public Configuration(String merchantDisplayName, CustomerConfiguration customer) {
        }
    }

    public static final class CustomerConfiguration {

        public CustomerConfiguration(String id, String ephemeralKeySecret) {
        }
    }
}
