// Stand-in for Braintree's DropInResult.
package com.braintreepayments.api;

/**
 * Holds only the nonce; Drop-in's result also gives the payment method type and device data.
 */
public class DropInResult {

    private final PaymentMethodNonce paymentMethodNonce;

    DropInResult(PaymentMethodNonce paymentMethodNonce) {
        this.paymentMethodNonce = paymentMethodNonce;
    }

    public PaymentMethodNonce getPaymentMethodNonce() {
        return paymentMethodNonce;
    }
}
