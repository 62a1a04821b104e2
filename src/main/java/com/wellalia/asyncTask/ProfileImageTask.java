/*
 * Sends one request and reads back the user's image together with success and msg. These are
 * reported through a listener call with eight strings. onStart runs first, parsing runs in the
 * background, and delivery happens in onPostExecute.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;

import com.wellalia.interfaces.OctoStringListener;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileImageTask extends AsyncTask<String, Void, String> {

    String status = "0";
    String message = "";

    String userImage = "";
    OctoStringListener listener;
    RequestBody client;

    public ProfileImageTask(OctoStringListener listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    /**
     * Each entry must carry user_image, success and msg. A missing key throws and returns "0", and
     * the listener then gets the defaults for any field not yet read. With several entries, the
     * last one wins.
     */
    protected String parseResponse(String... params) {
        try {
            String json = HttpHelper.request(params[0], client);
            JSONObject mainJson = new JSONObject(json);
            JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3_APP");
            JSONObject objJson = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);
                userImage = objJson.getString("user_image");
                status = objJson.getString("success");
                message = objJson.getString("msg");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    protected void deliverResult(String result) {
        // The four middle values are passed empty; the last slot carries the image.
        listener.onResult(result, status, message, "", "", "", "", userImage);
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
