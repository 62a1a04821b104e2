/*
 * Fetches the home-screen data in one request and splits the "ONLINE_MP3_APP" object into up to
 * five sections: songs, artists, albums, categories and playlists. Each key present in the reply
 * becomes one MediaCollection, added to the sections list in that fixed order, so a missing key
 * drops only its own section. onPreExecute signals onStart and doInBackground parses off the main
 * thread. onPostExecute then hands the result flag and the section list to the listener.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;

import com.wellalia.interfaces.NamedListListener;
import com.wellalia.item.AudioItem;
import com.wellalia.item.CategoryItem;
import com.wellalia.item.MediaCollection;
import com.wellalia.item.ServerPlaylistItem;
import com.wellalia.item.SongItem;
import com.wellalia.item.TrackItem;
import com.wellalia.utils.HttpHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeContentTask extends AsyncTask<String, Void, String> {

    /**
     * Raw list of MediaCollection objects filled during parsing and read in deliverResult. After a
     * failure it still holds any sections completed before the exception.
     */
    ArrayList sections = new ArrayList();
    NamedListListener listener;
    RequestBody client;

    public HomeContentTask(NamedListListener listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    /**
     * Returns "1" if every present section parsed and "0" on the first exception. A missing field
     * in any entry aborts the rest: an album without "total_songs" stops parsing before categories
     * and playlists are read, while the songs and artists already added remain.
     */
    protected String parseResponse(String... params) {
        try {
            String url = params[0];
            String r = HttpHelper.request(url, client);
            JSONObject rootObj = new JSONObject(r);
            // Here "ONLINE_MP3_APP" holds an object, not an array as in the other tasks.
            // getJSONObject throws if it is not an object, which yields "0".
            rootObj = rootObj.getJSONObject("ONLINE_MP3_APP");

            if (rootObj.has("songs_list")) {
                // Each section gets a number, a title and a key string. The numbers run "1" to "5"
                // in the order the keys are checked.
                MediaCollection itm1 = new MediaCollection("1", "Songs", "songs");
                ArrayList<TrackItem> itmList1 = new ArrayList<>();
                JSONArray jsonArray = rootObj.getJSONArray("songs_list");
                JSONObject c;
                for (int i = 0; i < jsonArray.length(); i++) {
                    c = jsonArray.getJSONObject(i);
                    String vId = c.getString("song_id");
                    String vTitle = c.getString("song_title");
                    String vUrl = c.getString("song_url");
                    String desc = c.getString("song_info");
                    String lyrics = c.getString("song_lyrics");
                    // Spaces in the image URL become %20. An empty image becomes the literal
                    // string "null" rather than staying empty.
                    String image_url = c.getString("song_image").replace(" ", "%20");
                    if (image_url.equals(""))
                        image_url = "null";
                    String rate = c.getString("total_rate");
                    String vTumb = image_url;
                    String monthViews = c.getString("views");
                    String totalViews = c.getString("downloads");
                    // getBoolean throws on a value that is not a boolean, which fails the whole
                    // load.
                    Boolean isFav = c.getBoolean("favourite");
                    String artist_name = "";
                    // Only the first artist's name is kept: a song with two artists shows just the
                    // first. SongListTask joins all the names instead.
                    if (c.has("artist_list")) {
                        JSONArray jsonArray2 = c.getJSONArray("artist_list");
                        if (jsonArray2.length() > 0) {
                            artist_name = jsonArray2.getJSONObject(0).getString("artist_name");
                        }
                    }

                    TrackItem item = new TrackItem(vId, artist_name, vUrl, vTumb, vTitle, desc, lyrics, rate, monthViews, totalViews, isFav);
                    itmList1.add(item);
                }
                itm1.setSongs(itmList1);
                sections.add(itm1);
            }

            if (rootObj.has("artist_list")) {
                MediaCollection itm1 = new MediaCollection("2", "Artist", "artists");
                ArrayList<AudioItem> itmList1 = new ArrayList<>();
                JSONArray jsonArray = rootObj.getJSONArray("artist_list");
                JSONObject c;
                for (int i = 0; i < jsonArray.length(); i++) {
                    c = jsonArray.getJSONObject(i);
                    String artist_id = c.getString("artist_id");
                    String artist_name = c.getString("artist_name");
                    String artist_img = c.getString("artist_image");
                    // Every artist gets the fixed fourth argument "thumb".
                    AudioItem item = new AudioItem(artist_id, artist_name, artist_img, "thumb");
                    itmList1.add(item);
                }
                itm1.setArtists(itmList1);
                sections.add(itm1);
            }

            if (rootObj.has("album_list")) {
                ArrayList<SongItem> itmList1 = new ArrayList<>();
                JSONArray jsonArray = rootObj.getJSONArray("album_list");
                SongItem item = null;
                MediaCollection itm1 = new MediaCollection("3", "Albums", "albums");
                JSONObject objJson = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    objJson = jsonArray.getJSONObject(i);
                    String id = objJson.getString("album_id");
                    String title = objJson.getString("album_name");
                    String image = objJson.getString("album_image");
                    // total_songs is read as a string and passed on unconverted.
                    String count = objJson.getString("total_songs");
                    item = new SongItem(id, title, image, count);
                    itmList1.add(item);
                }
                itm1.setAlbums(itmList1);
                sections.add(itm1);
            }

            if (rootObj.has("category_list")) {
                ArrayList<CategoryItem> itmList1 = new ArrayList<>();
                JSONArray jsonArray = rootObj.getJSONArray("category_list");
                MediaCollection itm1 = new MediaCollection("4", "Categories", "categories");
                JSONObject objJson = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    objJson = jsonArray.getJSONObject(i);
                    String id = objJson.getString("category_id");
                    String name = objJson.getString("category_name");
                    String image = objJson.getString("category_image");
                    CategoryItem item = new CategoryItem(id, name, image);
                    itmList1.add(item);
                }
                itm1.setCategories(itmList1);
                sections.add(itm1);
            }

            if (rootObj.has("playlist_list")) {
                ArrayList<ServerPlaylistItem> itmList1 = new ArrayList<>();
                JSONArray jsonArray = rootObj.getJSONArray("playlist_list");
                MediaCollection itm1 = new MediaCollection("5", "Playlist", "playlists");
                JSONObject objJson = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    objJson = jsonArray.getJSONObject(i);
                    String id = objJson.getString("playlist_id");
                    String name = objJson.getString("playlist_name");
                    String image = objJson.getString("playlist_image");
                    String count = objJson.getString("total_songs");
                    ServerPlaylistItem item = new ServerPlaylistItem(id, name, image, count);
                    itmList1.add(item);
                }
                itm1.setPlaylists(itmList1);
                sections.add(itm1);
            }

            // Also returned when none of the five keys is present, in which case sections stays
            // empty.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    protected void deliverResult(String result) {
        // The listener receives this task's own list instance, not a copy.
        listener.onResult(result, sections);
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
