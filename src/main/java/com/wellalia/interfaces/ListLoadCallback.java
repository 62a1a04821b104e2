/*
 * Same shape as the other list callbacks: three status strings followed by a raw list.
 */
package com.wellalia.interfaces;

import java.util.ArrayList;

/**
 * Receives a page of artists.
 */
public interface ListLoadCallback {

    void onStart();

    void onResult(String success, String status, String message, ArrayList list);

}
