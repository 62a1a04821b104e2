/*
 * Same two-signal shape as PlaybackListener, but with different method names.
 */
package com.wellalia.interfaces;

/**
 * Reports a tapped song, and that the list changed.
 */
public interface SongListListener {

    void onItemClick(int position);

    void onListChanged();

}
