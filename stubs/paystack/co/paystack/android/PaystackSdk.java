// Stand-in for Paystack Android's PaystackSdk: charges nothing and shows no PIN or
// OTP screen; the user cancels unless a test called standInPay. The result goes to the TransactionCallback,
// posted to the main Looper.
package co.paystack.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.paystack.android.model.Charge;

public final class PaystackSdk {

    private static String nextReference;

    private PaystackSdk() {
    }

    /** Test hook: the next card charged succeeds with this transaction reference (null: it is cancelled again). */
    public static void standInPay(String reference) {
        nextReference = reference;
    }

    public static void initialize(Context context) {
        // Nothing to set up: no network.
    }

    public static void setPublicKey(String publicKey) {
        // The key is not used: no network.
    }

    public static void chargeCard(Activity activity, Charge charge, Paystack.TransactionCallback callback) {
        String reference = nextReference;
        nextReference = null;
        Transaction transaction = new Transaction(reference);
        // beforeValidate is never called here; the real SDK calls it before it shows a PIN or OTP
        // step.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reference != null) {
                callback.onSuccess(transaction);
            } else {
                callback.onError(new Exception("Transaction cancelled by user"), transaction);
            }
        });
    }
}
