// Stand-in for PayU CheckoutPro's PayUCheckoutPro: shows no payment page. As the real
// one does, it first asks the app for the payment hash (generateHash); once the hash comes back, the user cancels
// (onPaymentCancel) unless a test called standInPay, then onPaymentSuccess gets {"payuResponse": JSON}. Every
// callback is posted to the main Looper.
package com.payu.checkoutpro;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.models.PayUCheckoutProConfig;
import com.payu.ui.model.listeners.PayUCheckoutProListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Objects;

public final class PayUCheckoutPro {

    private static final String PAYMENT_HASH = "payment";

    private static String nextPayuId;

    private PayUCheckoutPro() {
    }

    /** Test hook: the next checkout opened succeeds with this PayU payment id, mihpayid (null: it is cancelled again). */
    public static void standInPay(String payuId) {
        nextPayuId = payuId;
    }

    public static void open(Activity activity, PayUPaymentParams params, PayUCheckoutProConfig config,
                            PayUCheckoutProListener listener) {
        String payuId = nextPayuId;
        nextPayuId = null;
        Handler main = new Handler(Looper.getMainLooper());
        HashMap<String, String> hashRequest = new HashMap<>();
        hashRequest.put("hashName", PAYMENT_HASH);
        hashRequest.put("hashString", hashString(params));
        // Only the payment hash is asked for; the real checkout may call generateHash again for
        // other hash names it needs.
        main.post(() -> listener.generateHash(hashRequest, hashes -> main.post(() -> {
            if (hashes == null || TextUtils.isEmpty(hashes.get(PAYMENT_HASH))) {
                listener.onError(new ErrorResponse("Hash for " + PAYMENT_HASH + " not generated"));
            } else if (payuId != null) {
                listener.onPaymentSuccess(successResponse(params, payuId));
            } else {
                // onPaymentFailure is never called here, while the real checkout reports a failed
                // payment through it.
                listener.onPaymentCancel(false);
            }
        })));
    }

    // key|txnid|amount|productinfo|firstname|email|udf1..udf5 and five empty fields; the merchant's server appends its salt.
    private static String hashString(PayUPaymentParams params) {
        return String.join("|", text(params.getKey()), text(params.getTransactionId()), text(params.getAmount()),
                text(params.getProductInfo()), text(params.getFirstName()), text(params.getEmail())) + "|||||||||||";
    }

    private static String text(String value) {
        return Objects.toString(value, "");
    }

    private static HashMap<String, Object> successResponse(PayUPaymentParams params, String payuId) {
        try {
            JSONObject payuResponse = new JSONObject()
                    .put("status", "success")
                    .put("txnid", params.getTransactionId())
                    .put("mihpayid", payuId)
                    .put("amount", params.getAmount());
            HashMap<String, Object> response = new HashMap<>();
            response.put("payuResponse", payuResponse.toString());
            return response;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
