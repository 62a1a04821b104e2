/*
 * The payment id arrives as onResult's fourth string, after success, status and message.
 */
package com.wellalia.interfaces;

/**
 * Receives a payment reply with its payment id.
 */
public interface QuadStatusListener {

    void onStart();

    void onResult(String success, String status, String message, String paymentId);

}
