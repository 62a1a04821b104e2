/*
 * Fetches the home screen feed from one URL and turns it into an ordered list of MediaCollection
 * sections for a PairListListener. The listener's onStart runs first on the UI thread.
 * parseHomeResponse then makes the request and fills the items, message and status fields off that
 * thread, and deliverResult hands all three to onResult once the background work is done. Sections
 * are appended in a fixed order: banners, recent songs, trending songs, then each home_sections
 * entry in server order. The result string is "1" or a server-given success value when the body
 * parses, and "0" when the request, the root JSON or both response shapes fail.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;

import java.util.ArrayList;

import com.wellalia.interfaces.PairListListener;
import com.wellalia.item.AudioItem;
import com.wellalia.item.BannerItem;
import com.wellalia.item.CategoryItem;
import com.wellalia.item.MediaCollection;
import com.wellalia.item.ServerPlaylistItem;
import com.wellalia.item.SongItem;
import com.wellalia.item.TrackItem;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeSectionsTask extends AsyncTask<String, Void, String> {

    /**
     * Receives onStart before the request, and onResult with the result string, message and
     * sections afterwards.
     */
    PairListListener listener;
    /**
     * Passed unchanged to HttpHelper.request together with the URL; the task never reads it
     * itself.
     */
    RequestBody httpClient;
    /**
     * Sections in the order they are parsed. deliverResult passes this same list to the listener,
     * so sections added before a parse error are still delivered.
     */
    ArrayList<MediaCollection> items = new ArrayList<>();
    /**
     * Stays empty unless the error branch reads a msg value from the response.
     */
    String message = "";
    /**
     * Defaults to "1" so that a body parsed as a feed counts as success; the error branch
     * overwrites it with the server's success value.
     */
    String status = "1";

    public HomeSectionsTask(final PairListListener listener, final RequestBody httpClient) {
        this.listener = listener;
        this.httpClient = httpClient;
    }

    @Override
    protected void onPreExecute() {

        // Runs on the UI thread before doInBackground, so the listener is notified before any
        // network work starts.
        listener.onStart();

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {

        // The returned string becomes the argument of onPostExecute.
        return parseHomeResponse(strings);

    }

    /**
     * Expects the URL as the first argument; with no arguments strings[0] throws and the outer
     * catch turns that into "0". The nested try blocks split failures: anything before the feed
     * object exists yields "0", while a failure while reading the feed falls back to the
     * error-response shape.
     */
    protected String parseHomeResponse(final String... strings) {

        try {

            String result = HttpHelper.request(strings[0], httpClient);
            JSONObject objMain = new JSONObject(result);
            try {

                // Throws when the root key holds an array instead of an object, which sends
                // control to the error branch below.
                JSONObject objData = objMain.getJSONObject("ONLINE_MP3_APP");
                MediaCollection pairList;

                //Banner
                if (objData.has("slider")) {

                    // Unlike the song sections, the banner section is added even when the slider
                    // array is empty, giving a section with no banners.
                    JSONArray sliderArray = objData.getJSONArray("slider");
                    // An empty id marks a built-in section.
                    pairList = new MediaCollection("", "Home Banners", "slider");
                    ArrayList<BannerItem> bannerItems = new ArrayList<>();
                    for (int j = 0; j < sliderArray.length(); j++) {
                        // Each slider entry must carry all four keys; a missing one throws,
                        // abandons the rest of the feed and leaves only the sections added so far.
                        JSONObject objSlider = sliderArray.getJSONObject(j);

                        String id = objSlider.getString("slider_id");
                        String title = objSlider.getString("slider_title");
                        String desc = objSlider.getString("slider_info");
                        String slideImg = objSlider.getString("slider_image");

                        // The constructor takes the image before the description, the reverse of
                        // the order the keys are read above.
                        BannerItem bannerItem = new BannerItem(id, title, slideImg, desc);

                        bannerItems.add(bannerItem);

                    }

                    pairList.setBanners(bannerItems);

                    items.add(pairList);

                }

                //Recent Play
                if (objData.has("recently_songs")) {

                    JSONArray recentArray = objData.getJSONArray("recently_songs");

                    // An empty recently_songs array adds no section at all.
                    if (recentArray.length() > 0) {

                        pairList = new MediaCollection("", "Recently Songs", "recent");
                        ArrayList<TrackItem> videoItems = new ArrayList<>();
                        for (int j = 0; j < recentArray.length(); j++) {
                            JSONObject objSongs = recentArray.getJSONObject(j);
                            String id = objSongs.getString("song_id");
                            String title = objSongs.getString("song_title");
                            String url = objSongs.getString("song_url");
                            String description = objSongs.getString("song_info");
                            String lyrics = objSongs.getString("song_lyrics");
                            // Spaces in the image path are percent-encoded, so "my cover.jpg"
                            // becomes "my%20cover.jpg". An empty path is replaced by the literal
                            // text "null", so TrackItem never receives an empty image string.
                            String imageSO = objSongs.getString("song_image").replace(" ", "%20");
                            if (imageSO.equals("")) {
                                imageSO = "null";
                            }
                            String rate = objSongs.getString("total_rate");
                            String views = objSongs.getString("views");
                            String downloads = objSongs.getString("downloads");
                            // A favourite value that JSONObject cannot read as a boolean throws
                            // here and ends parsing of the whole feed.
                            Boolean isFavourite = objSongs.getBoolean("favourite");

                            // Names are joined with ", " in list order, so artists A, B and C give
                            // "A, B, C". A missing or empty artist_list leaves the name empty.
                            String artistName = "";
                            if (objSongs.has("artist_list")) {
                                JSONArray artistArray = objSongs.getJSONArray("artist_list");
                                if (artistArray.length() > 0) {
                                    artistName = artistArray.getJSONObject(0).getString("artist_name");
                                    for (int d = 1; d < artistArray.length(); d++) {
                                        JSONObject jObj = artistArray.getJSONObject(d);
                                        artistName = artistName.concat(", ").concat(jObj.getString("artist_name"));
                                    }
                                }
                            }
                            // The artist string is passed second, right after the id and ahead of
                            // the URL and title.
                            TrackItem videoItem = new TrackItem(id, artistName, url, imageSO, title, description, lyrics, rate, views, downloads, isFavourite);

                            videoItems.add(videoItem);
                        }

                        pairList.setSongs(videoItems);

                        items.add(pairList);

                    }
                }

                //Trending Songs
                if (objData.has("trending_songs")) {

                    JSONArray popularArray = objData.getJSONArray("trending_songs");

                    // Same parsing as the recent section, but the section is tagged "song" instead
                    // of "recent"; an empty array again adds nothing.
                    if (popularArray.length() > 0) {

                        pairList = new MediaCollection("", "Trending Songs", "song");
                        ArrayList<TrackItem> videoItems = new ArrayList<>();
                        for (int j = 0; j < popularArray.length(); j++) {
                            JSONObject objSongs = popularArray.getJSONObject(j);
                            String id = objSongs.getString("song_id");
                            String title = objSongs.getString("song_title");
                            String url = objSongs.getString("song_url");
                            String description = objSongs.getString("song_info");
                            String lyrics = objSongs.getString("song_lyrics");
                            // Same image handling as above: spaces become %20 and an empty path
                            // becomes "null".
                            String imageSO = objSongs.getString("song_image").replace(" ", "%20");
                            if (imageSO.equals("")) {
                                imageSO = "null";
                            }
                            String rate = objSongs.getString("total_rate");
                            String views = objSongs.getString("views");
                            String downloads = objSongs.getString("downloads");
                            Boolean isFavourite = objSongs.getBoolean("favourite");

                            String artistName = "";
                            if (objSongs.has("artist_list")) {
                                JSONArray artistArray = objSongs.getJSONArray("artist_list");
                                if (artistArray.length() > 0) {
                                    artistName = artistArray.getJSONObject(0).getString("artist_name");
                                    for (int d = 1; d < artistArray.length(); d++) {
                                        JSONObject jObj = artistArray.getJSONObject(d);
                                        artistName = artistName.concat(", ").concat(jObj.getString("artist_name"));
                                    }
                                }
                            }
                            TrackItem videoItem = new TrackItem(id, artistName, url, imageSO, title, description, lyrics, rate, views, downloads, isFavourite);

                            videoItems.add(videoItem);
                        }

                        pairList.setSongs(videoItems);

                        items.add(pairList);

                    }
                }

                //Home Sections
                if (objData.has("home_sections")) {
                    JSONArray populsrArray = objData.getJSONArray("home_sections");
                    // Each entry becomes one section carrying the server's id, title and type,
                    // appended after the fixed sections.
                    for (int j = 0; j < populsrArray.length(); j++) {

                        JSONObject objFeat = populsrArray.getJSONObject(j);
                        String id = objFeat.getString("home_id");
                        String title = objFeat.getString("home_title");
                        String type = objFeat.getString("home_type");
                        pairList = new MediaCollection(id, title, type);

                        // Read before the type is checked, so even a section of unknown type must
                        // have a home_content array, or the rest of the feed is abandoned.
                        JSONArray contentArray = objFeat.getJSONArray("home_content");

                        // The type decides the item class and the setter; each section gets at
                        // most one of setCategories, setSongs, setPlaylists, setArtists or
                        // setAlbums.
                        switch (type) {

                            case "category":
                                ArrayList<CategoryItem> genreItems = new ArrayList<>();
                                for (int k = 0; k < contentArray.length(); k++) {
                                    JSONObject objRecent = contentArray.getJSONObject(k);

                                    // Categories read only post_id, post_title and post_image.
                                    CategoryItem genreItem = new CategoryItem(objRecent.getString("post_id"), objRecent.getString("post_title"), objRecent.getString("post_image"));
                                    genreItems.add(genreItem);
                                }
                                pairList.setCategories(genreItems);
                                break;

                            case "song":
                                // Songs inside a section follow the same field, image and artist
                                // rules as the recent and trending lists.
                                ArrayList<TrackItem> videoItems = new ArrayList<>();
                                for (int k = 0; k < contentArray.length(); k++) {
                                    JSONObject objSongs = contentArray.getJSONObject(k);
                                    String songId = objSongs.getString("song_id");
                                    String songTitle = objSongs.getString("song_title");
                                    String url = objSongs.getString("song_url");
                                    String description = objSongs.getString("song_info");
                                    String lyrics = objSongs.getString("song_lyrics");
                                    String imageSO = objSongs.getString("song_image").replace(" ", "%20");
                                    if (imageSO.equals("")) {
                                        imageSO = "null";
                                    }
                                    String rate = objSongs.getString("total_rate");
                                    String views = objSongs.getString("views");
                                    String downloads = objSongs.getString("downloads");
                                    Boolean isFavourite = objSongs.getBoolean("favourite");

                                    String artistName = "";
                                    if (objSongs.has("artist_list")) {
                                        JSONArray artistArray = objSongs.getJSONArray("artist_list");
                                        if (artistArray.length() > 0) {
                                            artistName = artistArray.getJSONObject(0).getString("artist_name");
                                            for (int d = 1; d < artistArray.length(); d++) {
                                                JSONObject jObj = artistArray.getJSONObject(d);
                                                artistName = artistName.concat(", ").concat(jObj.getString("artist_name"));
                                            }
                                        }
                                    }
                                    TrackItem videoItem = new TrackItem(songId, artistName, url, imageSO, songTitle, description, lyrics, rate, views, downloads, isFavourite);

                                    videoItems.add(videoItem);
                                }
                                pairList.setSongs(videoItems);
                                break;

                            case "playlist":
                                ArrayList<ServerPlaylistItem> photoItems = new ArrayList<>();
                                for (int k = 0; k < contentArray.length(); k++) {
                                    JSONObject objRecent = contentArray.getJSONObject(k);

                                    // Playlists, like albums below, also read total_songs as a
                                    // string.
                                    ServerPlaylistItem photoItem = new ServerPlaylistItem(objRecent.getString("post_id"), objRecent.getString("post_title"), objRecent.getString("post_image"), objRecent.getString("total_songs"));
                                    photoItems.add(photoItem);
                                }
                                pairList.setPlaylists(photoItems);
                                break;

                            case "artist":
                                ArrayList<AudioItem> artistItems = new ArrayList<>();
                                for (int k = 0; k < contentArray.length(); k++) {
                                    JSONObject objfeatured = contentArray.getJSONObject(k);

                                    // Artists get the fixed fourth argument "thumb" instead of a
                                    // value from the response.
                                    AudioItem audioItem = new AudioItem(objfeatured.getString("post_id"), objfeatured.getString("post_title"), objfeatured.getString("post_image"), "thumb");
                                    artistItems.add(audioItem);
                                }
                                pairList.setArtists(artistItems);
                                break;

                            case "album":
                                ArrayList<SongItem> albumItems = new ArrayList<>();
                                for (int k = 0; k < contentArray.length(); k++) {
                                    JSONObject objRecent = contentArray.getJSONObject(k);

                                    SongItem albumItem = new SongItem(objRecent.getString("post_id"), objRecent.getString("post_title"), objRecent.getString("post_image"), objRecent.getString("total_songs"));
                                    albumItems.add(albumItem);
                                }
                                pairList.setAlbums(albumItems);
                                break;

                            // An unknown type still produces a section, with none of its content
                            // lists set.
                            default:
                                break;
                        }

                        // Added after the switch, so every entry in home_sections yields exactly
                        // one section whatever its type.
                        items.add(pairList);
                    }
                }

            } catch (Exception e) {

                // error responses carry status and message in an array under the root key
                try {
                    // Only the first array element is read. It needs both success and msg, or the
                    // task gives up with "0".
                    JSONObject object = objMain.getJSONArray("ONLINE_MP3_APP").getJSONObject(0);
                    status = object.getString("success");
                    message = object.getString("msg");
                    // The exception from the failed feed parse is logged only once the error shape
                    // has been read.
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Returns at once, so a body matching neither shape reports "0" and status is
                    // not used.
                    return "0";
                }

            }

            // Either the default "1" or the success value from the error branch.
            return status;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after the outer catch, when the request or root JSON failed.
        return "0";
    }

    @Override
    protected void onPostExecute(String s) {

        // Runs on the UI thread after doInBackground; AsyncTask makes the fields written in the
        // background visible here.
        deliverResult(s);

    }

    protected void deliverResult(String s) {

        // The message is empty unless the error branch set it; items may hold partial sections
        // when parsing stopped early.
        listener.onResult(s, message, items);

        super.onPostExecute(s);
    }

}
