/*
 * Fetches payment records from a URL the caller gives and returns them through a
 * ListCallbackListener. requestHistory runs a BackgroundTask: onSetup reports the start,
 * computeInBackground reads the success code and fills payments, and onResult passes on the
 * "1"/"0" outcome, that code, the message and the list.
 */
package com.wellalia.asyncTask;

import java.util.ArrayList;

import com.wellalia.interfaces.ListCallbackListener;
import com.wellalia.item.PaymentItem;
import com.wellalia.utils.BackgroundTask;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentHistoryRequest {
    /**
     * Nothing clears this before a new request, so records accumulate across calls on the same
     * instance.
     */
    ArrayList payments = new ArrayList();
    String status = "0";
    String message = "";
    ListCallbackListener listener;
    RequestBody client;

    public PaymentHistoryRequest(ListCallbackListener listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    public void requestHistory(String url) {
        new BackgroundTask() {
            @Override
            public boolean computeInBackground() {
                try {
                    String json = HttpHelper.request(url, client);
                    JSONObject jsonObject = new JSONObject(json);
                    // Read before anything else, so a response without success fails the whole
                    // request with "0".
                    status = jsonObject.getString("success");
                    // ONLINE_MP3_APP may be something other than an array. In that case the list
                    // stays empty, but the request still counts as success.
                    if (jsonObject.get("ONLINE_MP3_APP") instanceof JSONArray) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ONLINE_MP3_APP");
                        // Records are parsed only when success is "1". Any other code returns an
                        // empty list together with that code.
                        if (status.equals("1")) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject objJson = jsonArray.getJSONObject(i);
                                String planName = objJson.getString("plan_name");
                                String paymentId = objJson.getString("payment_id");
                                String gateway = objJson.getString("gateway");
                                String price = objJson.getString("payment_amount");
                                String currency = objJson.getString("currency_code");
                                String date = objJson.getString("date");
                                payments.add(new PaymentItem(planName, paymentId, gateway, price, currency, date));
                            }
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
                listener.onResult(success ? "1" : "0", status, message, payments);
            }
        }.execute();

    }
}
