/*
 * Receives the outcome of a CinetPay web checkout from JavaScript. An accepted status records the
 * plan purchase through SongActions, using the gateway name and the operator reference. Any other
 * status shows a failure toast.
 */
package com.wellalia.rabiulawal.payment;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.cinetpay.androidsdk.CinetPayWebAppInterface;
import com.wellalia.item.DownloadItem;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.SongActions;

import org.json.JSONException;
import org.json.JSONObject;

public class CinetPayBridge extends CinetPayWebAppInterface {
    String orderRef, planGateway;
    DownloadItem plan;
    Context context;
    SongActions appUtils;

    /**
     * The payment details go to the SDK base, and the plan, gateway and context are kept so the
     * callback can complete the purchase.
     */
    public CinetPayBridge(Context context, DownloadItem plan, String apiKey, String siteId, String transactionId, int amount, String currency, String description, String gateway, String orderRef) {
        super(context, apiKey, siteId, transactionId, amount, currency, description);
        this.orderRef = orderRef;
        planGateway = gateway;
        this.plan = plan;
        this.context = context;
        appUtils = new SongActions(this.context);
    }

    /**
     * Called from the checkout page's JavaScript with a JSON string. A reply without a status key
     * is ignored, and malformed JSON is only printed.
     */
    @JavascriptInterface
    public void onResponse(String callbackResponse) {
        try {
            JSONObject json = new JSONObject(callbackResponse);
            if (json.has("status")) {
                String status = json.getString("status");
                // optString yields an empty string when operator_id is absent, so the purchase can
                // be recorded with an empty reference.
                String ref = json.optString("operator_id");

                if (status.equals("ACCEPTED")) {
                    appUtils.purchasePlan(plan, planGateway, ref);
                } else {
                    Toast.makeText(context, context.getString(R.string.err_payment_failed), Toast.LENGTH_SHORT).show();

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void onError(String result) {
    }
}
