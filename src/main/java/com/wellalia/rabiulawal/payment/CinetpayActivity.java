/*
 * Opens the CinetPay SDK's payment activity and exposes a CinetPayBridge to its web page as the
 * JavaScript object Android. All payment parameters come from intent string extras, plus the
 * selected plan from itemSubs. The plan's id is passed along with the gateway name.
 */
package com.wellalia.rabiulawal.payment;

import android.os.Bundle;

import com.wellalia.item.DownloadItem;
import com.wellalia.utils.SongActions;
import com.wellalia.utils.PrefsStore;

public class CinetpayActivity extends com.cinetpay.androidsdk.CinetPayActivity {

    SongActions appHelper;
    DownloadItem planItem;
    PrefsStore sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appHelper = new SongActions(this);
        sessionManager = new PrefsStore(this);

        // itemSubs must hold a DownloadItem, because its id is read below.
        planItem = (DownloadItem) getIntent().getSerializableExtra("itemSubs");

        String cApiKey = getIntent().getStringExtra("api_key");
        String cSiteId = getIntent().getStringExtra("site_id");
        String cTransactionId = getIntent().getStringExtra("transaction_id");
        // The amount arrives as a string and is cut to whole units: "1500.75" parses to 1500.75
        // and the cast gives 1500. The extra must be present and numeric, or parsing throws.
        int cAmount = (int) Double.parseDouble(getIntent().getStringExtra("amount"));
        String cCurrency = getIntent().getStringExtra("currency");
        String cDescription = getIntent().getStringExtra("description");
        String cChannels = getIntent().getStringExtra("channels");
        String cCustomerName = getIntent().getStringExtra("customer_name");
        String cCustomerSurname = getIntent().getStringExtra("customer_surname");
        String cCustomerEmail = getIntent().getStringExtra("customer_email");
        String planGateway = getIntent().getStringExtra("planGateway");

        String planId = planItem.getId();

        // Registered on the inherited mWebView. Page scripts reach the bridge under the name
        // Android, and the channels and customer details are applied through its chained setters.
        mWebView.addJavascriptInterface(new CinetPayBridge(this, planItem, cApiKey, cSiteId,
                cTransactionId, cAmount, cCurrency, cDescription, planGateway, planId).setChannels(cChannels)
                .setCustomerName(cCustomerName).setCustomerSurname(cCustomerSurname)
                .setCustomerEmail(cCustomerEmail), "Android");

    }
}
