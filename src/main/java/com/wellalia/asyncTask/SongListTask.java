/*
 * Fetches a list of songs and reports them, with any status entry, to the listener. The reply's
 * "ONLINE_MP3_APP" array holds the songs either directly or in a "songs_list" array inside its
 * first entry, and parseResponse handles both. It builds one TrackItem per song entry and takes
 * status and message from an entry that has "success". onStart runs first, parsing runs in the
 * background, and results arrive in onPostExecute.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;

import com.wellalia.interfaces.ListSyncListener;
import com.wellalia.item.TrackItem;
import com.wellalia.utils.HttpHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongListTask extends AsyncTask<String, Void, String> {

    String status = "0";
    String message = "";
    /**
     * TrackItem objects in reply order. status stays "0" unless a status entry is found.
     */
    ArrayList songs = new ArrayList();
    ListSyncListener listener;
    RequestBody client;

    public SongListTask(ListSyncListener listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }


    /**
     * Returns "1" when parsing finished, even with no songs, and "0" on any exception. Songs
     * parsed before the failure remain in the list.
     */
    protected String parseResponse(String... params) {

        try {
            String json = HttpHelper.request(params[0], client);
            JSONObject mainJson = new JSONObject(json);
            JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3_APP");

            // some responses wrap the songs in a "songs_list" array of the first entry
            if (jsonArray.length() > 0 && jsonArray.getJSONObject(0).has("songs_list")) {
                // After this switch only the nested array is read. Entries past the first in the
                // outer array are ignored, so [{songs_list:[...]}, {success, msg}] never sets
                // status.
                jsonArray = jsonArray.getJSONObject(0).getJSONArray("songs_list");
            }

            JSONObject objJson = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);

                if (!objJson.has("success")) {

                    String vId = objJson.getString("song_id");
                    String vTitle = objJson.getString("song_title");
                    String vUrl = objJson.getString("song_url");
                    String desc = objJson.getString("song_info");
                    String lyrics = objJson.getString("song_lyrics");
                    // Spaces in the image URL become %20, and an empty image becomes the literal
                    // string "null".
                    String tnail = objJson.getString("song_image").replace(" ", "%20");
                    if (tnail.equals(""))
                        tnail = "null";
                    String rate = objJson.getString("total_rate");
                    String vTumb = tnail;
                    String monthViews = objJson.getString("views");
                    String totalViews = objJson.getString("downloads");
                    // A favourite value that is not a boolean throws and fails the whole load.
                    Boolean isFav = objJson.getBoolean("favourite");

                    String artist_name = "";
                    if (objJson.has("artist_list")) {
                        JSONArray jsonArray2 = objJson.getJSONArray("artist_list");
                        if (jsonArray2.length() > 0) {
                            artist_name = jsonArray2.getJSONObject(0).getString("artist_name");

                            // Joins every artist name with ", ", so artists A and B give "A, B". A
                            // missing or empty artist list leaves the name empty.
                            for (int j = 1; j < jsonArray2.length(); j++) {
                                artist_name = artist_name.concat(", ").concat(jsonArray2.getJSONObject(j).getString("artist_name"));
                            }
                        }
                    }

                    TrackItem item = new TrackItem(vId, artist_name, vUrl, vTumb, vTitle, desc, lyrics, rate, monthViews, totalViews, isFav);
                    songs.add(item);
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
        // The listener receives this task's own songs list together with the status and message
        // fields.
        listener.onResult(result, status, message, songs);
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
