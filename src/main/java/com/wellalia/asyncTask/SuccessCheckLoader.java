/*
 * Requests a URL and reports the top-level success value of the JSON reply through a
 * ListUpdateListener, with a "1" or "0" flag for whether the request and parsing worked; no list
 * is built, so null goes in its place.
 */
package com.wellalia.asyncTask;

import com.wellalia.interfaces.ListUpdateListener;
import com.wellalia.utils.BackgroundTask;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class SuccessCheckLoader {

    ListUpdateListener listener;
    RequestBody httpClient;

    String status = "0";
    String message = "";
    /**
     * Stays "false" when the request or parse fails; getString also turns a JSON boolean true into
     * the text "true".
     */
    String success = "false";

    public SuccessCheckLoader(final ListUpdateListener listener, final RequestBody httpClient) {
        this.listener = listener;
        this.httpClient = httpClient;
    }

    public void loadSuccess(final String url) {

        new BackgroundTask() {

            @Override
            public void onSetup() {


                listener.onStart();

            }

            @Override
            public boolean computeInBackground() {

                try {

                    String result = HttpHelper.request(url, httpClient);

                    JSONObject objMain = new JSONObject(result);

                    success = objMain.getString("success");

                    return true;


                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;


            }

            @Override
            public void onResult(Boolean result) {

                String sd;
                if (result) {
                    sd = "1";
                } else {
                    sd = "0";
                }

                // success is passed in the slot that the other loaders use for the server status.
                listener.onResult(sd, success, message, null);

            }

        }.execute();
    }
}
