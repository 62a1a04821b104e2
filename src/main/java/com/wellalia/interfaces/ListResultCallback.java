/*
 * Three status strings and a raw list, so the category elements must be cast by the caller.
 */
package com.wellalia.interfaces;

import java.util.ArrayList;

/**
 * Receives a page of categories.
 */
public interface ListResultCallback {

    void onStart();

    void onResult(String success, String status, String message, ArrayList list);

}
