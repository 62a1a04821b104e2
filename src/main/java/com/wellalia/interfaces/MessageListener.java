/*
 * Has no start hook; onMessage is its only callback and receives an int and a string.
 */
package com.wellalia.interfaces;

/**
 * Runs after the optional interstitial, with the position and type it was asked for.
 */
public interface MessageListener {

    void onMessage(int position, String type);

}
