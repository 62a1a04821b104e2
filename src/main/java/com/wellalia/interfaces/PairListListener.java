/*
 * onResult has no status argument, and its list is typed as MediaCollection sections.
 */
package com.wellalia.interfaces;

import com.wellalia.item.MediaCollection;

import java.util.ArrayList;

/**
 * Receives the home sections.
 */
public interface PairListListener {

    void onStart();

    void onResult(String success, String message, ArrayList<MediaCollection> list);

}
