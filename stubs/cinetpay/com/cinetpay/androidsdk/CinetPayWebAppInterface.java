// Stand-in for CinetPay's CinetPayWebAppInterface: the bridge the app adds to the payment
// page. The stand-in page calls onResponse (see CinetPayActivity).
package com.cinetpay.androidsdk;

import android.content.Context;

public abstract class CinetPayWebAppInterface {

    final String transactionId;
    final int amount;
    final String currency;

    public CinetPayWebAppInterface(Context context, String apiKey, String siteId, String transactionId, int amount,
                                   String currency, String description) {
        this.transactionId = transactionId;
        this.amount = amount;
        this.currency = currency;
    }

    public abstract void onResponse(String response);

    public abstract void onError(String error);

    // The customer and channel details only fill in the real payment page.
    public CinetPayWebAppInterface setChannels(String channels) {
        return this;
    }

    public CinetPayWebAppInterface setCustomerName(String customerName) {
        return this;
    }

    public CinetPayWebAppInterface setCustomerSurname(String customerSurname) {
        return this;
    }

    public CinetPayWebAppInterface setCustomerEmail(String customerEmail) {
        return this;
    }
}
