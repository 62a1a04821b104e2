/*
 * Like the profile callback but without an image: seven strings, ending with phone.
 */
package com.wellalia.interfaces;

/**
 * Receives a sign-up reply.
 */
public interface SevenStringListener {

    void onStart();

    void onResult(String success, String status, String message, String userId, String name, String email,
                  String phone);

}
