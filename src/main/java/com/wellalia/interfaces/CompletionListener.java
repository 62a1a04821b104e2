/*
 * A single callback with no arguments, so it carries no result, only the signal.
 */
package com.wellalia.interfaces;

/**
 * Runs once an app-open ad is closed or skipped.
 */
public interface CompletionListener {

    void onDone();

}
