/*
 * The songs come as a raw list, so implementations cast each element before use.
 */
package com.wellalia.interfaces;

import java.util.ArrayList;

/**
 * Receives a page of songs.
 */
public interface ListSyncListener {

    void onStart();

    void onResult(String success, String status, String message, ArrayList list);

}
