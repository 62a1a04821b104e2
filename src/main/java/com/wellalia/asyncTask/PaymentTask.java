/*
 * Requests payment setup data from the server for one payment method and reports it through an
 * ApiCallback. loadPayment starts a BackgroundTask whose onSetup calls onStart and whose
 * computeInBackground makes the request and fills the task's fields from the response array. Its
 * onResult then forwards every field, with a "1" or "0" flag telling whether the request and
 * parsing completed.
 */
package com.wellalia.asyncTask;

import com.wellalia.interfaces.ApiCallback;
import com.wellalia.utils.BackgroundTask;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentTask {

    ApiCallback listener;
    RequestBody httpClient;

    /**
     * Status and message come from the server; the fields of methods not chosen stay null.
     */
    String status = "0";
    String message = "";
    String orderId;
    String paymentId;
    String stripeToken;
    String ephemeralKey;
    String customerId;
    String clientToken;
    String payuHash;

    public PaymentTask(final ApiCallback listener, final RequestBody httpClient) {
        this.listener = listener;
        this.httpClient = httpClient;
    }

    /**
     * paymentMethod must match a case label exactly, including capitals; any other value reads
     * only msg and success.
     */
    public void loadPayment(final String url, final String paymentMethod) {

        new BackgroundTask() {

            @Override
            public void onSetup() {

                listener.onStart();

            }

            @Override
            public boolean computeInBackground() {

                try {

                    String result = HttpHelper.request(url, httpClient);

                    JSONObject objMain = new JSONObject(result);
                    JSONArray jsonArray = objMain.getJSONArray("ONLINE_MP3_APP");
                    // Every element overwrites the same fields, so the values delivered are those
                    // of the last element.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        message = jsonObject.getString("msg");
                        status = jsonObject.getString("success");

                        switch (paymentMethod) {
                            case "Paypal":

                                clientToken = jsonObject.getString("client_token");

                                break;

                            case "Stripe":

                                // Stripe needs all four keys; if one is missing the load reports
                                // "0", even though msg and success were already stored.
                                paymentId = jsonObject.getString("id");
                                stripeToken = jsonObject.getString("stripe_payment_token");
                                ephemeralKey = jsonObject.getString("ephemeralKey");
                                customerId = jsonObject.getString("customer");

                                break;

                            case "Razorpay":

                                orderId = jsonObject.getString("order_id");

                                break;

                            case "PayUMoney":

                                payuHash = jsonObject.getString("payu_hash");

                                break;

                            default:
                                break;
                        }

                    }

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;

            }

            @Override
            public void onResult(Boolean result) {

                String sd;
                if (result) {
                    sd = "1";
                } else {
                    sd = "0";
                }

                // Values are passed by position: the flag first, then the server status and
                // message, then the method fields, null where not filled.
                listener.onResult(sd, status, message, orderId, paymentId, stripeToken, ephemeralKey, customerId, clientToken, payuHash);

            }

        }.execute();
    }

}
