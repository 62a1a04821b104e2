/*
 * BaseActivity shows the message when onResult's success argument equals "1", and a server error
 * otherwise.
 */
package com.wellalia.interfaces;

/**
 * Receives a rating result with its total as a number.
 */
public interface IntResultListener {

    void onStart();

    void onResult(String success, String status, String message, int total);

}
