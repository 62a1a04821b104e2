// Stand-in for Braintree's PayPalCheckoutRequest: the stand-in shows no
// PayPal page, so nothing here is used.
package com.braintreepayments.api;

public class PayPalCheckoutRequest {

    public PayPalCheckoutRequest(String amount) {
    }

    public void setCurrencyCode(String currencyCode) {
    }

    public void setIntent(String intent) {
    }
}
