/*
 * Fetches a list of server playlists and reports them with a status and message. The
 * "ONLINE_MP3_APP" array can mix playlist entries with a status entry, and parseResponse tells
 * them apart by the "success" key. onStart runs before the request, parsing runs in
 * doInBackground, and deliverResult reports on the main thread.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;

import com.wellalia.interfaces.ListResultHandler;
import com.wellalia.item.ServerPlaylistItem;
import com.wellalia.utils.HttpHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistTask extends AsyncTask<String, Void, String> {

    String status = "0";
    String message = "";
    /**
     * ServerPlaylistItem objects in reply order, passed to the listener unchanged.
     */
    ArrayList playlists = new ArrayList();
    ListResultHandler listener;
    RequestBody client;

    public PlaylistTask(ListResultHandler listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }


    /**
     * Returns "1" whenever the reply parsed, even with no playlists, and "0" on any exception.
     * Playlists parsed before a failure stay in the list.
     */
    protected String parseResponse(String... params) {
        try {
            String json = HttpHelper.request(params[0], client);
            JSONObject mainJson = new JSONObject(json);
            JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3_APP");
            JSONObject objJson = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);
                // An entry carrying "success" is taken as the status entry. A reply holding only
                // {success, msg} leaves the list empty but sets status and message. With no such
                // entry, status stays "0".
                if (!objJson.has("success")) {
                    String id = objJson.getString("playlist_id");
                    String name = objJson.getString("playlist_name");
                    String image = objJson.getString("playlist_image");
                    String count = objJson.getString("total_songs");
                    ServerPlaylistItem item = new ServerPlaylistItem(id, name, image, count);
                    playlists.add(item);
                } else {
                    status = objJson.getString("success");
                    message = objJson.getString("msg");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }


    protected void deliverResult(String result) {
        listener.onResult(result, status, message, playlists);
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
