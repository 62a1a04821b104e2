/*
 * Sends one request and reports the reply's message, a status and the result flag to the listener.
 * onStart is called first and parsing runs in doInBackground.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;

import com.wellalia.interfaces.TripleStatusListener;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleResultTask extends AsyncTask<String, Void, String> {

    /**
     * Parsing never changes status, so callers tell success from failure by the "1"/"0" result
     * flag.
     */
    String status = "1";
    String message = "";
    TripleStatusListener listener;
    RequestBody client;

    public SimpleResultTask(TripleStatusListener listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    /**
     * Only "msg" is read. With several entries the last message is kept, and an empty array leaves
     * message empty but still returns "1".
     */
    protected String parseResponse(String... params) {
        try {
            String json = HttpHelper.request(params[0], client);
            JSONObject mainJson = new JSONObject(json);
            JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3_APP");
            JSONObject objJson = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);
                message = objJson.getString("msg");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    protected void deliverResult(String result) {
        listener.onResult(result, status, message);
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... params) {
        return parseResponse(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

}
