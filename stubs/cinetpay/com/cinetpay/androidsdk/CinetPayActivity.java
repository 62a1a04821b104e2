// Stand-in for CinetPay's CinetPayActivity: its WebView loads no payment page. Once the
// subclass has added its CinetPayWebAppInterface, the payment is refused (the user did not pay) unless a test
// called standInPay, then accepted; the answer goes to the interface's onResponse, posted to the main Looper.
package com.cinetpay.androidsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CinetPayActivity extends AppCompatActivity {

    private static String nextOperatorId;

    protected WebView mWebView;

    private final List<CinetPayWebAppInterface> bridges = new ArrayList<>();

    /** Test hook: the next payment page opened accepts the payment with this operator id (null: it is refused again). */
    public static void standInPay(String operatorId) {
        nextOperatorId = operatorId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new BridgeWebView(this);
        setContentView(mWebView);
        String operatorId = nextOperatorId;
        nextOperatorId = null;
        // Only bridges added by the time this posted task runs are answered, in practice those
        // added during the subclass's onCreate. This stub never calls onError, where the real
        // payment page reports its failures through the bridge.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (CinetPayWebAppInterface bridge : bridges) {
                bridge.onResponse(response(bridge, operatorId));
            }
        });
    }

    private static String response(CinetPayWebAppInterface bridge, String operatorId) {
        try {
            return new JSONObject()
                    .put("status", operatorId != null ? "ACCEPTED" : "REFUSED")
                    .put("operator_id", operatorId != null ? operatorId : JSONObject.NULL)
                    .put("transaction_id", bridge.transactionId)
                    .put("amount", bridge.amount)
                    .put("currency", bridge.currency)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // Keeps the bridges the subclass adds, so the stand-in page can answer them.
    private final class BridgeWebView extends WebView {

        BridgeWebView(Context context) {
            super(context);
        }

        @Override
        public void addJavascriptInterface(Object object, String name) {
            super.addJavascriptInterface(object, name);
            if (object instanceof CinetPayWebAppInterface bridge) {
                bridges.add(bridge);
            }
        }
    }
}
