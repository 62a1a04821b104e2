/*
 * Unlike the raw list callbacks, onResult's list is typed, so its elements need no cast when read
 * as DownloadItem plans.
 */
package com.wellalia.interfaces;

import com.wellalia.item.DownloadItem;

import java.util.ArrayList;

/**
 * Receives the subscription plans.
 */
public interface ListLoadListener {

    void onStart();

    void onResult(String success, String status, String message, ArrayList<DownloadItem> list);

}
