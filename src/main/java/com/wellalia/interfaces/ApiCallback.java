/*
 * Callback pair for a payment setup request: onStart takes no arguments, and onResult delivers
 * every provider token and id as strings.
 */
package com.wellalia.interfaces;

/**
 * Receives the provider setup data of a payment request.
 */
public interface ApiCallback {

    void onStart();

    void onResult(String success, String status, String message, String orderId, String paymentId,
                  String stripeToken, String ephemeralKey, String customerId, String clientToken, String payuHash);

}
