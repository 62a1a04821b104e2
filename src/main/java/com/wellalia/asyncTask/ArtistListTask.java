/*
 * Loads artists from a URL and passes them to a ListLoadCallback, following the AsyncTask order.
 * onPreExecute reports the start, doInBackground fetches and parses the response into the artists
 * list, and onPostExecute delivers the "1"/"0" outcome with that list.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;

import java.util.ArrayList;

import com.wellalia.interfaces.ListLoadCallback;
import com.wellalia.item.AudioItem;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistListTask extends AsyncTask<String, Void, String> {
    /**
     * Shared between the background step and onPostExecute. One instance serves a single load,
     * since an AsyncTask runs only once.
     */
    ArrayList artists = new ArrayList();
    String status = "0";
    String message = "";
    ListLoadCallback listener;
    RequestBody client;

    public ArtistListTask(ListLoadCallback listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    /**
     * The first argument is the URL. On any exception the result is "0", and artists parsed before
     * the failure remain in the list.
     */
    protected String fetchArtists(String... strings) {
        try {
            String json = HttpHelper.request(strings[0], client);
            JSONObject mainJson = new JSONObject(json);
            JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3_APP");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("artist_id");
                String name = jsonObject.getString("artist_name");
                String image = jsonObject.getString("artist_image");
                // The fourth AudioItem value is left empty because each entry supplies only an id,
                // a name and an image.
                AudioItem item = new AudioItem(id, name, image, "");
                artists.add(item);
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void deliverResult(String s) {
        listener.onResult(s, status, message, artists);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchArtists(strings);
    }

    @Override
    protected void onPostExecute(String s) {
        deliverResult(s);
    }
}
