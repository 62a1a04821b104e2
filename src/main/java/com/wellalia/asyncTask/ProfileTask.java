/*
 * Loads a user's profile in the background. onPreExecute calls listener.onStart, doInBackground
 * runs parseResponse, and onPostExecute passes the result to the listener through deliverResult.
 * The parsed values live in fields that are written on the worker thread and read in deliverResult
 * after it finishes.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;

import com.wellalia.interfaces.OctoStringListener;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a user's profile. The result is "1" when the response parsed and "0" on any failure;
 * status and message come from the server.
 */
public class ProfileTask extends AsyncTask<String, Void, String> {

    /**
     * Stays "0" when the array is empty, so an empty reply returns "1" with status "0".
     */
    String status = "0";
    String message = "";

    /**
     * These stay empty until an entry with success "1" is read.
     */
    String userId = "", name = "", email = "", phone = "", userImage = "";
    OctoStringListener listener;
    RequestBody client;

    public ProfileTask(OctoStringListener listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    protected String parseResponse(String... params) {
        try {
            // params[0] is the URL and client is the request body.
            String json = HttpHelper.request(params[0], client);
            JSONObject mainJson = new JSONObject(json);
            JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3_APP");

            JSONObject objJson = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);
                // With several entries, the last one wins. If "success" is anything but "1", only
                // message is filled and the profile fields stay empty.
                status = objJson.getString("success");
                // success is read as a string and compared with "1"; a JSON boolean true reads as
                // "true" and takes the else branch.
                if (status.equals("1")) {
                    userId = objJson.getString("user_id");
                    name = objJson.getString("name");
                    email = objJson.getString("email");
                    phone = objJson.getString("phone");
                    userImage = objJson.getString("user_image");
                } else {
                    message = objJson.getString("msg");
                }
            }
            // "1" means the response parsed, not that the server accepted the request. Check
            // status for that.
            return "1";
        } catch (Exception e) {
            // If a key is missing part way, status and some fields may already hold that entry's
            // values while the result is "0".
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * If parsing failed, the profile fields reach the listener as empty strings.
     */
    protected void deliverResult(String result) {
        // Passes eight values in a fixed order: result, status and message, then id, name, email,
        // phone and image.
        listener.onResult(result, status, message, userId, name, email, phone, userImage);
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
