/*
 * onItemSelected receives the tapped row's position, and onComplete takes no arguments.
 */
package com.wellalia.interfaces;

/**
 * Reports a tapped row, and that the list changed.
 */
public interface PlaybackListener {

    void onItemSelected(int position);

    void onComplete();

}
