/*
 * A start hook plus a result that carries status strings and an untyped gateway list.
 */
package com.wellalia.interfaces;

import java.util.ArrayList;

/**
 * Receives the payment gateway list.
 */
public interface ListFetchListener {

    void onStart();

    void onResult(String success, String status, String message, ArrayList list);

}
