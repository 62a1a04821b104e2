/*
 * Fetches a user_rate value from the URL given as first argument and passes it as an int to an
 * IntResultListener. onPreExecute reports the start, doInBackground parses the response, and
 * onPostExecute converts and delivers the outcome and the rate.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;

import com.wellalia.interfaces.IntResultListener;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserRateTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Kept as a string until delivery. It stays "0" when the array is empty.
     */
    String rate = "0";
    IntResultListener listener;
    RequestBody client;

    public UserRateTask(IntResultListener listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    protected Boolean fetchRate(String... strings) {
        String json = HttpHelper.request(strings[0], client);
        try {
            JSONObject mainJson = new JSONObject(json);
            JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3_APP");
            // The last element's user_rate wins.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                rate = jsonObject.getString("user_rate");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void deliverResult(Boolean aBoolean) {
        // The first value is "true" or "false" from String.valueOf. A rate of "4" is delivered as
        // 4, while a non-integer such as "4.5" makes parseInt throw here.
        listener.onResult(String.valueOf(aBoolean), "", "", Integer.parseInt(rate));
        super.onPostExecute(aBoolean);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }


    @Override
    protected Boolean doInBackground(String... strings) {
        return fetchRate(strings);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        deliverResult(aBoolean);
    }
}
