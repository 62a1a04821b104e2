/*
 * onResult's list is a raw ArrayList, so callers cast its elements themselves.
 */
package com.wellalia.interfaces;

import java.util.ArrayList;

/**
 * Receives the payment history list.
 */
public interface ListCallbackListener {

    void onStart();

    void onResult(String success, String status, String message, ArrayList list);

}
