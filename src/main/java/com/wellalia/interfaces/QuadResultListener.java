/*
 * The expiry date arrives as a string in onResult's fourth argument, after the three status
 * strings.
 */
package com.wellalia.interfaces;

/**
 * Receives a transaction reply with its expiry date.
 */
public interface QuadResultListener {

    void onStart();

    void onResult(String success, String status, String message, String expiry);

}
