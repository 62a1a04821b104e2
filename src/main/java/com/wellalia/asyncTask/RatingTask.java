/*
 * Submits a rating request and reports the server's message and the resulting total rating,
 * converted to an int. onStart runs first, the reply is parsed in doInBackground, and
 * deliverResult reports in onPostExecute.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;

import com.wellalia.interfaces.IntResultListener;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingTask extends AsyncTask<String, Void, String> {

    /**
     * Parsing never changes status, so the listener always receives "1". totalRate stays "0"
     * unless an entry carries "total_rate".
     */
    String message = "", status = "1", totalRate = "0";
    IntResultListener listener;
    RequestBody client;

    public RatingTask(IntResultListener listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }


    /**
     * The request is sent before the try block, so only errors from the JSON parsing below lead to
     * "0". msg is required in each entry, while total_rate is optional.
     */
    protected String parseResponse(String... params) {
        String url = params[0];
        String r = HttpHelper.request(url, client);
        try {
            JSONObject jObj = new JSONObject(r);
            JSONArray jsonArray = jObj.getJSONArray("ONLINE_MP3_APP");
            JSONObject c;
            for (int i = 0; i < jsonArray.length(); i++) {
                c = jsonArray.getJSONObject(i);
                message = c.getString("msg");
                if (c.has("total_rate"))
                    totalRate = c.getString("total_rate");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }


    protected void deliverResult(String result) {
        // totalRate is converted to an int, for example "4" becomes 4.
        listener.onResult(String.valueOf(result), status, message, Integer.parseInt(totalRate));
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
