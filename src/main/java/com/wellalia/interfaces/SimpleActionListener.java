/*
 * BaseActivity starts the download of the current song inside onDone.
 */
package com.wellalia.interfaces;

/**
 * Runs once a rewarded ad step is done.
 */
public interface SimpleActionListener {

    void onDone();

}
