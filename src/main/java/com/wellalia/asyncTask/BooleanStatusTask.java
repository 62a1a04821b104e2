/*
 * Sends one request in the background and turns the server's JSON reply into a status and a
 * message. onPreExecute calls listener.onStart on the UI thread, doInBackground fetches and parses
 * through requestStatus, and onPostExecute hands everything to the listener through deliverResult.
 * status and message are fields written on the worker thread and read once it finishes.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;

import com.wellalia.interfaces.TripleStatusListener;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a status endpoint and reports it through TripleStatusListener. The returned string only
 * says whether the fetch and parse finished; status and message carry the server's own answer.
 */
public class BooleanStatusTask extends AsyncTask<String, Void, String> {

    TripleStatusListener listener;
    /**
     * Sent as the body of the request to strings[0].
     */
    RequestBody httpClient;
    /**
     * Stays "1" when the reply holds an empty array. If parsing fails part way, it keeps whatever
     * the loop last set.
     */
    String status = "1";
    String message = "";

    public BooleanStatusTask(final TripleStatusListener listener, final RequestBody httpClient) {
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

    protected String requestStatus(String... strings) {

        try {

            // strings[0] is the URL; executing with no argument throws here and is reported as
            // "0".
            String result = HttpHelper.request(strings[0], httpClient);

            JSONObject objMain = new JSONObject(result);
            JSONArray jsonArray = objMain.getJSONArray("ONLINE_MP3_APP");
            // If the array has several entries, the last one sets status and message. An empty
            // array leaves status at "1" and message empty.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Here success is read as a JSON boolean and mapped to "1" or "0".
                if (jsonObject.getBoolean("success")) {
                    status = "1";
                } else {
                    status = "0";
                }

                message = jsonObject.getString("msg");

            }
            return "1";

        } catch (Exception e) {
            e.printStackTrace();

            // Any failure ends here, whether from the network, the JSON or a missing key.
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {

        deliverResult(s);

    }

    protected void deliverResult(String s) {

        // Runs on the UI thread with the parse result first, then the server's status and message.
        listener.onResult(s, status, message);

        super.onPostExecute(s);
    }

}
