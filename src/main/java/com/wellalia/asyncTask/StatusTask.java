/*
 * Performs the same success and msg lookup as an AsyncTask. onPreExecute reports the start to a
 * TripleStatusListener, doInBackground requests and parses the URL given as first argument, and
 * onPostExecute delivers the outcome with status and message.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.wellalia.interfaces.TripleStatusListener;
import com.wellalia.utils.HttpHelper;

public class StatusTask extends AsyncTask<String, Void, String> {
    /**
     * Starts at "1", so an empty ONLINE_MP3_APP array is reported as status "1" with an empty
     * message.
     */
    String status = "1";
    String message = "";
    TripleStatusListener listener;
    RequestBody client;

    public StatusTask(TripleStatusListener listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    protected String fetchStatus(String... params) {
        String jsonStr = "";
        try {
            jsonStr = HttpHelper.request(params[0], client);
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("ONLINE_MP3_APP");
            // When several elements arrive, the last one sets status and message.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objJson = jsonArray.getJSONObject(i);
                status = objJson.getString("success");
                message = objJson.getString("msg");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // A failure before or during the loop keeps whatever status and message had already
            // been assigned.
            return "0";
        }
    }

    protected void deliverResult(String s) {
        listener.onResult(s, status, message);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchStatus(strings);
    }

    @Override
    protected void onPostExecute(String s) {
        deliverResult(s);
    }
}
