/*
 * The album page is passed as an untyped ArrayList, the same way the other page callbacks pass
 * theirs.
 */
package com.wellalia.interfaces;

import java.util.ArrayList;

/**
 * Receives a page of albums.
 */
public interface ListResultListener {

    void onStart();

    void onResult(String success, String status, String message, ArrayList list);

}
