/*
 * Its method is onLoginResult, not onResult, and the final boolean comes after nine string fields.
 */
package com.wellalia.interfaces;

/**
 * Receives the user fields of a login reply.
 */
public interface LoginResponseListener {

    void onStart();

    void onLoginResult(String success, String status, String message, String userId, String name, String email,
                       String phone, String image, String sessionName, boolean deviceLimitReached);

}
