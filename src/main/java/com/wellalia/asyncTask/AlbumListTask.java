/*
 * Loads a list of albums from a URL and reports it through a ListResultListener, following the
 * AsyncTask order. onPreExecute signals the start, doInBackground fetches and parses the response
 * into the albums list, and onPostExecute hands the "1"/"0" outcome and that list back to the
 * listener.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;

import java.util.ArrayList;

import com.wellalia.interfaces.ListResultListener;
import com.wellalia.item.SongItem;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumListTask extends AsyncTask<String, Void, String> {
    /**
     * Filled on the background thread and read in onPostExecute. An AsyncTask runs only once, so
     * each load needs a fresh instance.
     */
    ArrayList albums = new ArrayList();
    String status = "0";
    String message = "";
    ListResultListener listener;
    RequestBody client;

    public AlbumListTask(ListResultListener listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    /**
     * The URL comes in as the first argument. Any network or JSON failure returns "0", and albums
     * added before the failure stay in the list.
     */
    protected String fetchAlbums(String... strings) {
        try {
            String json = HttpHelper.request(strings[0], client);
            JSONObject mainJson = new JSONObject(json);
            JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3_APP");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("album_id");
                String name = jsonObject.getString("album_name");
                String image = jsonObject.getString("album_image");
                String total = jsonObject.getString("total_songs");
                SongItem item = new SongItem(id, name, image, total);
                albums.add(item);
            }
            // An empty ONLINE_MP3_APP array still yields "1", with an empty list.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void deliverResult(String s) {
        listener.onResult(s, status, message, albums);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchAlbums(strings);
    }

    @Override
    protected void onPostExecute(String s) {
        deliverResult(s);
    }
}
