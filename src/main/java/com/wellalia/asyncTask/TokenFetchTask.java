/*
 * Requests the URL given as first argument, stores one value from the response in the app's
 * preferences and hands another back to a TripleStatusListener. The AsyncTask order applies:
 * onPreExecute reports the start, doInBackground fetches and stores, and onPostExecute passes on
 * the returned value, the status and the error text.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.wellalia.interfaces.TripleStatusListener;
import com.wellalia.rabiulawal.MyApplication;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class TokenFetchTask extends AsyncTask<String, Void, String> {
    /**
     * Stays "1" unless an exception occurs. Then it becomes "0", and error holds the exception's
     * text.
     */
    String status = "1";
    String error = "";
    TripleStatusListener listener;
    RequestBody client;

    public TokenFetchTask(TripleStatusListener listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    protected String fetchToken(String... params) {
        String jsonStr = "";
        try {
            Log.d("doInBackground: ", client.toString());
            jsonStr = HttpHelper.request(params[0], client);
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject payload = jsonObject.optJSONObject("pqqc");
            // A response without that object yields an empty result while status remains "1".
            if (payload == null) {
                return "";
            }
            // optString gives "" for a missing key. In that case nothing is stored, and the saved
            // token and time keep their previous values.
            String token = payload.optString("qouz");
            if (!TextUtils.isEmpty(token)) {
                // Keep the received token together with the time it was fetched
                MyApplication.instance.preferences.setAdsInfo(token);
                MyApplication.instance.preferences.setTimerAdTime(System.currentTimeMillis());
            }
            return payload.optString("oi");
        } catch (Exception e) {
            e.printStackTrace();
            error = e.toString();
            status = "0";
        }
        return "";
    }

    protected void deliverResult(String s) {
        listener.onResult(s, status, error);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchToken(strings);
    }

    @Override
    protected void onPostExecute(String s) {
        deliverResult(s);
    }
}
