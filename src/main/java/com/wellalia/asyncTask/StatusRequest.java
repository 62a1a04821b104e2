/*
 * Sends a request to a URL the caller gives and reports the server's success code and message
 * through a TripleStatusListener. requestStatus runs a BackgroundTask: onSetup reports the start,
 * computeInBackground reads the codes, and onResult delivers "1" or "0" with them.
 */
package com.wellalia.asyncTask;

import com.wellalia.interfaces.TripleStatusListener;
import com.wellalia.utils.BackgroundTask;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusRequest {
    /**
     * These defaults are reported when the array is empty. status starts at "0" here, whereas
     * StatusTask starts at "1".
     */
    String status = "0";
    String message = "";
    TripleStatusListener listener;
    RequestBody client;

    public StatusRequest(TripleStatusListener listener, RequestBody client) {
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
                    // If several elements arrive, the last one's success and msg win.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);
                        status = objJson.getString("success");
                        message = objJson.getString("msg");
                    }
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
                // The first value tells whether parsing finished, not what the server's code was.
                listener.onResult(success ? "1" : "0", status, message);
            }
        }.execute();

    }
}
