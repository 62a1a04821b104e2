// Stand-in for Braintree's DropInRequest.
package com.braintreepayments.api;

public class DropInRequest {

    public void setPayPalRequest(PayPalCheckoutRequest request) {
        // The stand-in shows no PayPal page, so the request is not used.
    }
}
