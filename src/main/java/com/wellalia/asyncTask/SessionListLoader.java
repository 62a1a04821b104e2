/*
 * Loads the device sessions of an account and hands the other devices' sessions to a
 * ListUpdateListener. loadSessions runs a BackgroundTask: onSetup calls onStart, and
 * computeInBackground requests the URL and builds a DeviceItem for each remaining entry. onResult
 * then passes a "1" or "0" flag together with the list.
 */
package com.wellalia.asyncTask;

import java.util.ArrayList;

import com.wellalia.interfaces.ListUpdateListener;
import com.wellalia.item.DeviceItem;
import com.wellalia.utils.BackgroundTask;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionListLoader {

    ListUpdateListener listener;
    RequestBody httpClient;
    /**
     * Raw type holding DeviceItem objects. It is never cleared, so calling loadSessions twice on
     * one loader appends to the earlier results.
     */
    ArrayList sessions = new ArrayList<DeviceItem>();

    String status = "0";
    String message = "";

    public SessionListLoader(final ListUpdateListener listener, final RequestBody httpClient) {
        this.listener = listener;
        this.httpClient = httpClient;
    }

    public void loadSessions(final String url, final String userSession) {

        new BackgroundTask() {

            @Override
            public void onSetup() {

                listener.onStart();

            }

            @Override
            public boolean computeInBackground() {

                try {

                    String result = HttpHelper.request(url,httpClient);

                    JSONObject objMain = new JSONObject(result);
                    JSONArray jsonArray = objMain.getJSONArray("ONLINE_MP3_APP");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String session = jsonObject.getString("user_session_name");
                        // The entry whose session name equals userSession is left out, so the
                        // current device does not appear; a null userSession keeps every entry.
                        if (!session.equals(userSession)) {
                            String id = jsonObject.getString("user_id");
                            String name = jsonObject.getString("device_name");
                            String date = jsonObject.getString("user_device_date_time");
                            DeviceItem deviceItem = new DeviceItem(id, name, session, date);
                            // If a later entry lacks a key, the items already added stay in the
                            // list even though the flag will be "0".
                            sessions.add(deviceItem);
                        }
                    }
                    return true;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            public void onResult(Boolean result) {

                String sd;
                if (result) {
                    sd = "1";
                } else {
                    sd = "0";
                }

                listener.onResult(sd, status, message, sessions);

            }

        }.execute();
    }
}
