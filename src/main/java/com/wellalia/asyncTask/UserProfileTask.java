/*
 * Fetches a user's profile and login details and reports them through a LoginResponseListener.
 * onPreExecute signals onStart, requestProfile reads the root array into the fields on a
 * background thread, and deliverResult passes the flag and every field to onLoginResult on the UI
 * thread.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;

import com.wellalia.interfaces.LoginResponseListener;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileTask extends AsyncTask<String, Void, String> {

    LoginResponseListener listener;
    RequestBody httpClient;

    String status = "0";
    String message = "";
    String userId = "";
    String name = "";
    String email = "";
    String phone = "";
    String image = "";
    String sessionName = "";
    /**
     * Set from device_limit_reached; it stays false unless an entry with success "1" supplies it.
     */
    boolean loggedIn = false;

    public UserProfileTask(final LoginResponseListener listener, final RequestBody httpClient) {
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

        return requestProfile(strings);
    }

    protected String requestProfile(String... strings) {

        try {

            String result = HttpHelper.request(strings[0], httpClient);

            JSONObject objMain = new JSONObject(result);
            JSONArray jsonArray = objMain.getJSONArray("ONLINE_MP3_APP");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                status = jsonObject.getString("success");

                // Profile fields are read only when success is exactly "1"; otherwise they keep
                // their empty defaults and only msg is read.
                if (status.equals("1")) {

                    userId = jsonObject.getString("user_id");
                    name = jsonObject.getString("name");
                    email = jsonObject.getString("email");
                    phone = jsonObject.getString("phone");
                    image = jsonObject.getString("user_image");
                    sessionName = jsonObject.getString("user_session_name");
                    // A missing profile key throws before msg is read, so message stays empty and
                    // the flag is "0".
                    loggedIn = jsonObject.getBoolean("device_limit_reached");

                }

                message = jsonObject.getString("msg");

            }
            // Returns "1" whenever the body parsed, even when the server's success is not "1", so
            // callers must check status for that.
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

        listener.onLoginResult(s, status, message, userId, name, email, phone, image, sessionName, loggedIn);

        super.onPostExecute(s);
    }

}
