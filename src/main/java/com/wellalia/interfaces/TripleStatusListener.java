/*
 * BaseActivity treats onResult's first argument equal to "1" as success and shows the message.
 */
package com.wellalia.interfaces;

/**
 * Receives a plain status reply.
 */
public interface TripleStatusListener {

    void onStart();

    void onResult(String success, String status, String message);

}
