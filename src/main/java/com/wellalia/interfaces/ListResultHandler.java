/*
 * The playlist page arrives as a raw ArrayList after the success, status and message strings.
 */
package com.wellalia.interfaces;

import java.util.ArrayList;

/**
 * Receives a page of server playlists.
 */
public interface ListResultHandler {

    void onStart();

    void onResult(String success, String status, String message, ArrayList list);

}
