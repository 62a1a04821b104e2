/*
 * Sends one request in the background, reads "success" and "msg" from the "ONLINE_MP3_APP" array
 * of the reply, and reports them to the listener. onPreExecute calls the listener's onStart before
 * the request. doInBackground runs parseResponse, which fills the status and message fields, and
 * onPostExecute passes through deliverResult, which reads those fields on the main thread.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;

import com.wellalia.interfaces.SevenStringListener;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionResultTask extends AsyncTask<String, Void, String> {

    String status = "0";
    String message = "";
    SevenStringListener listener;
    String firstInfo = "", secondInfo = "", thirdInfo = "", fourthInfo = "";
    RequestBody client;

    public ActionResultTask(SevenStringListener listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    /**
     * params[0] is the URL. Returns "1" when the reply parsed and "0" on any exception. When the
     * array holds several entries, the last entry's success and msg are kept.
     */
    protected String parseResponse(String... params) {
        try {
            String json = HttpHelper.request(params[0], client);
            JSONObject mainJson = new JSONObject(json);
            JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3_APP");
            JSONObject objJson = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);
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
        // The four info fields are only initialised, so they reach the listener as empty strings.
        listener.onResult(result, status, message, firstInfo, secondInfo, thirdInfo, fourthInfo);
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
