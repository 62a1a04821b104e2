/*
 * Loads the payment gateways from the server and turns each entry into a GatewayItem whose keys
 * sit in fixed positions chosen by gateway name. loadGateways starts an anonymous BackgroundTask
 * with three hooks. onSetup calls the listener's onStart, computeInBackground parses the reply,
 * and onResult reports "1" or "0" with the gateway list. Each GatewayItem takes an id, name, logo
 * and enabled flag, then eleven string slots and two booleans. Each gateway fills only its own
 * slots and leaves the rest empty.
 */
package com.wellalia.asyncTask;

import com.wellalia.interfaces.ListFetchListener;
import com.wellalia.item.GatewayItem;
import com.wellalia.utils.BackgroundTask;
import com.wellalia.utils.HttpHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentGatewayLoader {

    RequestBody client;
    /**
     * Never cleared, so each loadGateways call on the same loader appends to this one list.
     */
    ArrayList gateways = new ArrayList();
    /**
     * parseResult writes neither status nor message, so the listener receives them as initialised
     * here.
     */
    String status = "0";
    String message = "";
    ListFetchListener listener;

    public PaymentGatewayLoader(ListFetchListener listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    /**
     * url is final so the anonymous task can capture it.
     */
    public void loadGateways(final String url) {

        new BackgroundTask() {

            // Returns true only when the whole reply parsed. Any exception, including one for an
            // unknown gateway name, returns false, and gateways added before the failure stay in
            // the list.
            boolean parseResult() {
                try {
                    String json = HttpHelper.request(url, client);
                    JSONObject mainJson = new JSONObject(json);
                    JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3_APP");
                    JSONObject objJson = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        objJson = jsonArray.getJSONObject(i);

                        String str1 = objJson.getString("gateway_id");
                        String str2 = objJson.getString("gateway_name");
                        String str3 = objJson.getString("gateway_logo");
                        // The enabled flag is true only when the status text equals "true"; any
                        // other text, such as "1", gives false.
                        boolean flag = objJson.getString("status").equals("true");
                        // An entry without gateway_info, or whose gateway_info is not an object
                        // (for example an array), is skipped and adds no GatewayItem.
                        if (objJson.has("gateway_info")) {
                            if (objJson.get("gateway_info") instanceof JSONObject) {
                                JSONObject json2 = objJson.getJSONObject("gateway_info");

                                // Matching is exact and case-sensitive, so "paypal" would fall to
                                // default and fail the load.
                                switch (str2) {
                                    case "Paypal": {
                                        boolean flag1 = json2.getString("mode").equals("sandbox");
                                        // The first boolean is true when PayPal's mode is
                                        // "sandbox". The other cases place their values as
                                        // follows: Stripe in slot 1, Razorpay in slot 2, Paystack
                                        // in slot 3, PayUMoney in slots 4 and 5, Flutterwave in
                                        // slots 6 to 8, CinetPay in slots 9 and 10, and bank
                                        // transfer in slot 11.
                                        gateways.add(new GatewayItem(str1, str2, str3, flag, "", "", "", "", "", "", "", "", "", "", "", flag1, false));
                                        break;
                                    }

                                    case "Stripe": {
                                        String key = json2.getString("stripe_publishable_key");
                                        gateways.add(new GatewayItem(str1, str2, str3, flag, key, "", "", "", "", "", "", "", "", "", "", false, false));
                                        break;
                                    }

                                    case "Razorpay": {
                                        String key = json2.getString("razorpay_key");
                                        gateways.add(new GatewayItem(str1, str2, str3, flag, "", key, "", "", "", "", "", "", "", "", "", false, false));
                                        break;
                                    }

                                    case "Paystack": {
                                        String key = json2.getString("paystack_public_key");
                                        gateways.add(new GatewayItem(str1, str2, str3, flag, "", "", key, "", "", "", "", "", "", "", "", false, false));
                                        break;
                                    }

                                    case "PayUMoney": {
                                        boolean flag1 = json2.getString("mode").equals("sandbox");
                                        String key = json2.getString("payu_merchant_id");
                                        String key2 = json2.getString("payu_key");
                                        // PayUMoney sets the second boolean instead, again true
                                        // when its mode is "sandbox".
                                        gateways.add(new GatewayItem(str1, str2, str3, flag, "", "", "", key, key2, "", "", "", "", "", "", false, flag1));
                                        break;
                                    }

                                    case "Flutterwave": {
                                        String key = json2.getString("flutterwave_public_key");
                                        String key2 = json2.getString("flutterwave_secret_key");
                                        String key3 = json2.getString("flutterwave_encryption_key");
                                        gateways.add(new GatewayItem(str1, str2, str3, flag, "", "", "", "", "", key, key2, key3, "", "", "", false, false));
                                        break;
                                    }

                                    case "CinetPay": {
                                        String key = json2.getString("cinetpay_api_key");
                                        String key2 = json2.getString("cinetpay_site_id");
                                        gateways.add(new GatewayItem(str1, str2, str3, flag, "", "", "", "", "", "", "", "", key, key2, "", false, false));
                                        break;
                                    }

                                    // This case has no braces, so its key belongs to the switch's
                                    // scope. The braced cases above keep their own key variables
                                    // from clashing with it.
                                    case "Bank Transfer":
                                        String key = json2.getString("banktransfer_info");
                                        gateways.add(new GatewayItem(str1, str2, str3, flag, "", "", "", "", "", "", "", "", "", "", key, false, false));
                                        break;

                                    default:
                                        // caught below, so an unknown gateway fails the whole load
                                        throw new IllegalStateException("Unexpected value: " + str2);
                                }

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
            public boolean computeInBackground() {
                return parseResult();
            }

            @Override
            public void onSetup() {
                listener.onStart();
            }

            @Override
            public void onResult(Boolean done) {
                // This local status records whether parsing succeeded and is sent first. It
                // shadows the field, which is reached as PaymentGatewayLoader.this.status and sent
                // second.
                String status = "0";
                if (done) status = "1";
                listener.onResult(status, PaymentGatewayLoader.this.status, message, gateways);
            }
        }.execute();
    }


}
