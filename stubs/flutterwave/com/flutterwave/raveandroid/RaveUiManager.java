// Stand-in for Flutterwave Rave's RaveUiManager: shows no payment screen. initialize()
// answers the activity's onActivityResult for request 4199, posted to the main Looper: RavePayActivity.RESULT_CANCELLED
// with an empty Intent (the user backed out) unless a test called standInPay, then RavePayActivity.RESULT_SUCCESS with
// the "response" JSON. The payment-method and display options only shape the real screen and are ignored.
package com.flutterwave.raveandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RaveUiManager {

    private static final int RAVE_REQUEST_CODE = 4199;

    private static String nextFlwRef;

    private final Activity activity;
    private double amount;
    private String currency;
    private String txRef;

    public RaveUiManager(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the next payment started succeeds with this Flutterwave reference (null: it is cancelled again). */
    public static void standInPay(String flwRef) {
        nextFlwRef = flwRef;
    }

    public RaveUiManager setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public RaveUiManager setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    /**
     * Email, first name and both keys are dropped here, while the library sends them with the
     * payment.
     */
    public RaveUiManager setEmail(String email) {
        return this;
    }

    public RaveUiManager setfName(String fName) {
        return this;
    }

    public RaveUiManager setPublicKey(String publicKey) {
        return this;
    }

    public RaveUiManager setEncryptionKey(String encryptionKey) {
        return this;
    }

    public RaveUiManager setTxRef(String txRef) {
        this.txRef = txRef;
        return this;
    }

    public RaveUiManager acceptAccountPayments(boolean accept) {
        return this;
    }

    public RaveUiManager shouldDisplayFee(boolean display) {
        return this;
    }

    public RaveUiManager acceptCardPayments(boolean accept) {
        return this;
    }

    public RaveUiManager acceptMpesaPayments(boolean accept) {
        return this;
    }

    public RaveUiManager acceptAchPayments(boolean accept) {
        return this;
    }

    public RaveUiManager acceptGHMobileMoneyPayments(boolean accept) {
        return this;
    }

    public RaveUiManager acceptUgMobileMoneyPayments(boolean accept) {
        return this;
    }

    public RaveUiManager acceptZmMobileMoneyPayments(boolean accept) {
        return this;
    }

    public RaveUiManager acceptRwfMobileMoneyPayments(boolean accept) {
        return this;
    }

    public RaveUiManager acceptSaBankPayments(boolean accept) {
        return this;
    }

    public RaveUiManager acceptUkPayments(boolean accept) {
        return this;
    }

    public RaveUiManager acceptBankTransferPayments(boolean accept) {
        return this;
    }

    public RaveUiManager acceptUssdPayments(boolean accept) {
        return this;
    }

    public RaveUiManager acceptBarterPayments(boolean accept) {
        return this;
    }

    public RaveUiManager acceptFrancMobileMoneyPayments(boolean accept, String country) {
        return this;
    }

    public RaveUiManager allowSaveCardFeature(boolean allow) {
        return this;
    }

    public RaveUiManager onStagingEnv(boolean staging) {
        return this;
    }

    public RaveUiManager isPreAuth(boolean preAuth) {
        return this;
    }

    public RaveUiManager showStagingLabel(boolean show) {
        return this;
    }

    /**
     * No payment screen opens and RESULT_ERROR never comes, while the library starts its own
     * payment activity, which can end in success, error or cancel.
     */
    public void initialize() {
        String flwRef = nextFlwRef;
        nextFlwRef = null;
        Intent data = flwRef == null ? new Intent() : successData(flwRef);
        int resultCode = flwRef == null ? RavePayActivity.RESULT_CANCELLED : RavePayActivity.RESULT_SUCCESS;
        new Handler(Looper.getMainLooper()).post(() -> deliver(resultCode, data));
    }

    private Intent successData(String flwRef) {
        try {
            JSONObject data = new JSONObject()
                    .put("status", "successful")
                    .put("flwRef", flwRef)
                    .put("txRef", txRef)
                    .put("amount", amount)
                    .put("currency", currency)
                    .put("vbvrespmessage", "Approved");
            JSONObject response = new JSONObject()
                    .put("status", "success")
                    .put("data", data);
            return new Intent().putExtra("response", response.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // The real library starts its own screen for result; without one, the result is handed to the activity's
    // onActivityResult directly.
    private void deliver(int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, RAVE_REQUEST_CODE, resultCode, data);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException cause) {
                throw cause;
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
