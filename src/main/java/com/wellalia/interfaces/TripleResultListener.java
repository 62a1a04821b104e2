/*
 * A start hook and a three-string result, with no payload beyond the status fields.
 */
package com.wellalia.interfaces;

/**
 * Receives the app details reply.
 */
public interface TripleResultListener {

    void onStart();

    void onResult(String success, String status, String message);

}
