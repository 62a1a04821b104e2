/*
 * onResult passes eight strings: the three status fields first, then user id, name, email, phone
 * and image.
 */
package com.wellalia.interfaces;

/**
 * Receives the user profile fields.
 */
public interface OctoStringListener {

    void onStart();

    void onResult(String success, String status, String message, String userId, String name, String email,
                  String phone, String image);

}
