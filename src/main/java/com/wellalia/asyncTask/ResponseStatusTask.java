/*
 * Sends one request and hands the success and msg values found under the response's root array to
 * a TripleStatusListener, with "1" when the body parsed and "0" otherwise.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;

import com.wellalia.interfaces.TripleStatusListener;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Follows the same flow as BooleanStatusTask, but status starts at "0" and success is passed
 * through as a string.
 */
public class ResponseStatusTask extends AsyncTask<String, Void, String> {

    private RequestBody httpClient;
    private TripleStatusListener listener;
    private String status = "0";
    private String message = "";

    public ResponseStatusTask(final TripleStatusListener listener, final RequestBody httpClient) {
        this.listener = listener;
        this.httpClient = httpClient;
    }

    @Override
    protected void onPreExecute() {

        listener.onStart();

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {

        return requestStatus(strings);
    }

    /**
     * Expects the URL as strings[0]. Any failure in the request or parsing returns "0" and leaves
     * status and message as they stood, "0" and "" unless an earlier element set them.
     */
    protected String requestStatus(String... strings) {

        try {

            String result = HttpHelper.request(strings[0], httpClient);

            JSONObject objMain = new JSONObject(result);
            JSONArray jsonArray = objMain.getJSONArray("ONLINE_MP3_APP");
            // With several elements the last one's values win; an empty array keeps the defaults
            // and still returns "1".
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                status = jsonObject.getString("success");
                message = jsonObject.getString("msg");
            }

            return "1";

        } catch (Exception e) {

            e.printStackTrace();

            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {

        deliverResult(s);

    }

    protected void deliverResult(String s) {

        // Called on the UI thread with the flag first, then the server's own status and message.
        listener.onResult(s, status, message);

        super.onPostExecute(s);
    }

}
