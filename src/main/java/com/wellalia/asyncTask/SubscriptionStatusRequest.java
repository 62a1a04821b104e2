/*
 * Queries a URL the caller gives for the subscription state and reports the success code, message
 * and expiry date through a QuadResultListener. requestStatus runs a BackgroundTask: onSetup
 * reports the start, computeInBackground reads the first response entry, and onResult passes "1"
 * or "0" with the three values.
 */
package com.wellalia.asyncTask;

import com.wellalia.interfaces.QuadResultListener;
import com.wellalia.utils.BackgroundTask;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionStatusRequest {
    String status = "0";
    String message = "";
    String expiryDate = "";
    QuadResultListener listener;
    RequestBody client;

    public SubscriptionStatusRequest(QuadResultListener listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    public void requestStatus(String url) {
        new BackgroundTask() {
            @Override
            public boolean computeInBackground() {
                try {
                    String json = HttpHelper.request(url, client);
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("ONLINE_MP3_APP");
                    // Only the first element is read. An empty array throws here, so the result is
                    // "0" with the defaults "0", "" and "".
                    JSONObject objJson = jsonArray.getJSONObject(0);
                    status = objJson.getString("success");
                    message = objJson.getString("msg");
                    // A missing expired_on key fails the request, even though status and message
                    // already hold the new values.
                    expiryDate = objJson.getString("expired_on");
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onSetup() {
                listener.onStart();
            }

            @Override
            public void onResult(Boolean success) {
                listener.onResult(success ? "1" : "0", status, message, expiryDate);
            }
        }.execute();

    }
}
