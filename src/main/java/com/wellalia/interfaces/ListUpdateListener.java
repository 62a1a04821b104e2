/*
 * Implementations must null-check the list before use, because status-only replies pass none.
 */
package com.wellalia.interfaces;

import java.util.ArrayList;

/**
 * Receives the logged-in devices, or a null list for a plain status reply.
 */
public interface ListUpdateListener {

    void onStart();

    void onResult(String success, String status, String message, ArrayList list);

}
