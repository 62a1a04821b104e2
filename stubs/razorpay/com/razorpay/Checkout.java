// Stand-in for Razorpay's Checkout: shows no checkout; the user cancels unless a test
// called standInPay. The result goes to the activity's PaymentResultListener, posted to the main Looper.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    // The code Razorpay reports when the user closes the checkout.
    private static final int PAYMENT_CANCELED = 0;

    private static String nextPaymentId;

    /** Test hook: the next checkout opened succeeds with this payment id (null: it is cancelled again). */
    public static void standInPay(String paymentId) {
        nextPaymentId = paymentId;
    }

    public static void preload(Context context) {
        // Nothing to preload: the stand-in has no checkout page.
    }

    public void setKeyID(String keyId) {
        // The key is not used: no network.
    }

    public void open(Activity activity, JSONObject options) {
        String paymentId = nextPaymentId;
        nextPaymentId = null;
        // Only a PaymentResultListener activity gets an answer, and the options are never read;
        // the real checkout validates them and also answers PaymentResultWithDataListener.
        if (!(activity instanceof PaymentResultListener)) {
            return;
        }
        PaymentResultListener listener = (PaymentResultListener) activity;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paymentId != null) {
                listener.onPaymentSuccess(paymentId);
            } else {
                listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled by user");
            }
        });
    }
}
