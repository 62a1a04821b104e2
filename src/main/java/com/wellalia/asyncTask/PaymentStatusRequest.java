/*
 * Checks a payment's outcome at a URL the caller gives and reports the result code, message and
 * payment id through a QuadStatusListener. requestStatus runs a BackgroundTask: onSetup reports
 * the start, computeInBackground parses the response into the three fields, and onResult passes
 * them on with "1" or "0".
 */
package com.wellalia.asyncTask;

import com.wellalia.interfaces.QuadStatusListener;
import com.wellalia.utils.BackgroundTask;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentStatusRequest {
    String status = "0";
    String message = "";
    String paymentId = "";
    QuadStatusListener listener;
    RequestBody client;

    public PaymentStatusRequest(QuadStatusListener listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    public void requestStatus(String url) {
        new BackgroundTask() {
            @Override
            public boolean computeInBackground() {
                try {
                    String json = HttpHelper.request(url, client);
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("ONLINE_MP3_APP");
                    // Each element overwrites the fields, so the last element decides. An empty
                    // array keeps "0", "" and "" and still counts as success.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);
                        message = objJson.getString("msg");
                        status = objJson.getString("success");
                        // When both keys exist, paypal_payment_id wins. With neither key,
                        // paymentId keeps its earlier value.
                        if (objJson.has("paypal_payment_id")) {
                            paymentId = objJson.getString("paypal_payment_id");
                        } else if (objJson.has("transaction_id")) {
                            paymentId = objJson.getString("transaction_id");
                        }
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onSetup() {
                listener.onStart();
            }

            @Override
            public void onResult(Boolean success) {
                // A first value of "0" means the request or parsing threw. It is separate from
                // status, which is the server's own code.
                listener.onResult(success ? "1" : "0", status, message, paymentId);
            }
        }.execute();

    }
}
