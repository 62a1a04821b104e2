/*
 * Keeps the app's local SQLite store: downloaded tracks, online and offline playlists with their
 * songs, online and offline recently played lists, and a single row of app and ad settings. Many
 * methods take an isOnline flag that picks between a table and its _offline or _off twin. All of
 * them work through the one writable handle that the constructor opens. Track rows are built from
 * TrackItem fields, with apostrophes in the title escaped and the image and url passed through
 * urlCoder; the readers reverse both steps to rebuild TrackItem lists. saveAbout and loadAbout
 * move the settings between the about table and AppConfig's static fields.
 */
package com.wellalia.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.wellalia.item.AboutInfo;
import com.wellalia.item.PlaylistItem;
import com.wellalia.item.TrackItem;
import com.wellalia.rabiulawal.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PlaylistDatabase extends SQLiteOpenHelper {


    /**
     * SQLiteOpenHelper opens this file name; the constructor passes schema version 2, which
     * decides whether onUpgrade runs.
     */
    static String databaseName = "rabiulawal.db";

    /**
     * playlistIdColumn and rowIdColumn are both "id", so deletePlaylist's filter on rowIdColumn
     * matches the playlist key.
     */
    static String playlistIdColumn = "id", nameColumn = "name";
    /**
     * These column names are shared by the download, playlistsong and recent tables and their
     * twins. pid exists only in the playlist song tables, where it links a song row to a
     * playlist's id.
     */
    static String rowIdColumn = "id", songIdColumn = "sid", parentPlaylistIdColumn = "pid", titleColumn = "title", descriptionColumn = "description", lyricsColumn = "lyrics", artistColumn = "artist", durationColumn = "duration", urlColumn = "url", imageColumn = "image", avgRateColumn = "avg_rate", viewsColumn = "views", downloadsColumn = "downloads";

    /**
     * Playlists are kept twice: playlist for isOnline true and playlist_offline for false, with
     * the same layout.
     */
    private static final String CREATE_PLAYLIST_TABLE = "create table playlist(" + playlistIdColumn + " integer PRIMARY KEY AUTOINCREMENT, " + nameColumn + " TEXT);";
    private static final String CREATE_PLAYLIST_OFFLINE_TABLE = "create table playlist_offline(" + playlistIdColumn + " integer PRIMARY KEY AUTOINCREMENT, " + nameColumn + " TEXT);";
    /**
     * Every column is TEXT, pid included; each row is one track inside the playlist that pid
     * names.
     */
    private static final String CREATE_PLAYLIST_SONG_TABLE = "create table playlistsong(" + rowIdColumn + " integer PRIMARY KEY AUTOINCREMENT," + songIdColumn + " TEXT," + titleColumn + " TEXT," + descriptionColumn + " TEXT," + lyricsColumn + " TEXT," + artistColumn + " TEXT," + durationColumn + " TEXT," + urlColumn + " TEXT," + imageColumn + " TEXT," + parentPlaylistIdColumn + " TEXT," + avgRateColumn + " TEXT," + viewsColumn + " TEXT," + downloadsColumn + " TEXT);";

    private static final String CREATE_PLAYLIST_SONG_OFFLINE_TABLE = "create table playlistsong_offline(" + rowIdColumn + " integer PRIMARY KEY AUTOINCREMENT," + songIdColumn + " TEXT," + titleColumn + " TEXT," + descriptionColumn + " TEXT," + lyricsColumn + " TEXT," + artistColumn + " TEXT," + durationColumn + " TEXT," + urlColumn + " TEXT," + imageColumn + " TEXT," + parentPlaylistIdColumn + " TEXT," + avgRateColumn + " TEXT," + viewsColumn + " TEXT," + downloadsColumn + " TEXT);";
    /**
     * The recent tables have no pid; insertRecent keeps each sid to one row per table.
     */
    private static final String CREATE_RECENT_TABLE = "create table recent(" + rowIdColumn + " integer PRIMARY KEY AUTOINCREMENT," + songIdColumn + " TEXT," + titleColumn + " TEXT," + descriptionColumn + " TEXT," + lyricsColumn + " TEXT," + artistColumn + " TEXT," + durationColumn + " TEXT," + urlColumn + " TEXT," + imageColumn + " TEXT," + avgRateColumn + " TEXT," + viewsColumn + " TEXT," + downloadsColumn + " TEXT);";
    private static final String CREATE_RECENT_OFF_TABLE = "create table recent_off(" + rowIdColumn + " integer PRIMARY KEY AUTOINCREMENT," + songIdColumn + " TEXT," + titleColumn + " TEXT," + descriptionColumn + " TEXT," + lyricsColumn + " TEXT," + artistColumn + " TEXT," + durationColumn + " TEXT," + urlColumn + " TEXT," + imageColumn + " TEXT," + avgRateColumn + " TEXT," + viewsColumn + " TEXT," + downloadsColumn + " TEXT);";
    /**
     * download adds tempid, the file name under the app's temp folder.
     */
    private static final String CREATE_DOWNLOAD_TABLE = "create table download(" + rowIdColumn + " integer PRIMARY KEY AUTOINCREMENT," + songIdColumn + " TEXT," + titleColumn + " TEXT," + descriptionColumn + " TEXT," + lyricsColumn + " TEXT," + artistColumn + " TEXT," + durationColumn + " TEXT," + urlColumn + " TEXT," + imageColumn + " TEXT," + avgRateColumn + " TEXT," + viewsColumn + " TEXT," + downloadsColumn + " TEXT,tempid TEXT);";

    final Context context;
    /**
     * This writable handle is opened once in the constructor and used by the query, insert and
     * delete methods. onCreate and onUpgrade use the db they are handed, and insertPlaylist
     * inserts through its tempDb argument.
     */
    SQLiteDatabase database;
    /**
     * Encrypts the image and url columns on write and decrypts them on read, so a value read back
     * is only usable if decrypt undoes encrypt.
     */
    CryptoHelper urlCoder;
    String[] recentColumns = {rowIdColumn, songIdColumn, titleColumn, descriptionColumn, artistColumn, durationColumn, lyricsColumn, urlColumn, imageColumn, avgRateColumn, viewsColumn, downloadsColumn};
    String[] playlistSongColumns = {rowIdColumn, songIdColumn, titleColumn, descriptionColumn, artistColumn, durationColumn, lyricsColumn, urlColumn, imageColumn, avgRateColumn, viewsColumn, downloadsColumn};
    /**
     * Same projection as the other track tables, plus tempid.
     */
    String[] downloadColumns = {rowIdColumn, songIdColumn, titleColumn, descriptionColumn, artistColumn, durationColumn, lyricsColumn, urlColumn, imageColumn, avgRateColumn, viewsColumn, downloadsColumn, "tempid"};
    String[] playlistColumns = {playlistIdColumn, nameColumn};
    /**
     * Lists the about table's columns as onCreate creates them; loadAbout reads each one by name.
     */
    String[] aboutColumns = new String[]{"name", "logo", "version", "author", "contact", "email", "website", "description", "ad_pub", "ad_banner", "ad_inter", "ad_native", "ad_open_app", "isbanner", "isinter", "isNative", "isOpenApp", "start_app_id", "zenvovel_app_id", "unity_app_id", "click", "isdownload"};

    /**
     * context is stored before getWritableDatabase because, on a fresh install, that call runs
     * onCreate, and onCreate reads a string resource through context. The version 2 passed here
     * makes a version 1 database go through onUpgrade.
     */
    public PlaylistDatabase(Context ctx) {
        super(ctx, databaseName, null, 2);
        urlCoder = new CryptoHelper(ctx);
        context = ctx;
        database = this.getWritableDatabase();
    }

    /**
     * Matches on sid only, across every playlist in the chosen table. A null isOnline throws on
     * unboxing, and the same holds for every method that takes the flag.
     */
    private Boolean hasPlaylistSong(String id, Boolean isOnline) {
        String tablename = "playlistsong_offline";
        if (isOnline) {tablename = "playlistsong";}
        Cursor cursor = database.query(tablename, playlistSongColumns, songIdColumn + "=?", new String[]{String.valueOf(id)}, null, null, null);
        Boolean result = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {cursor.close();}
        return result;
    }

    /**
     * Checks by sid alone whether the chosen recent table already holds the track.
     */
    private Boolean hasRecent(String id, Boolean isOnline) {
        String tablename = "recent_off";
        if (isOnline) {tablename = "recent";}
        Cursor cursor = database.query(tablename, recentColumns, songIdColumn + "=?", new String[]{String.valueOf(id)}, null, null, null);
        Boolean result = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {cursor.close();}
        return result;
    }

    /**
     * Removes every song whose pid equals parentId; deletePlaylist calls it after it drops the
     * playlist row.
     */
    private void deletePlaylistSongsByPlaylist(String parentId, Boolean isOnline) {
        String tablename = "playlistsong_offline";
        if (isOnline) {tablename = "playlistsong";}
        database.delete(tablename, parentPlaylistIdColumn + "=?", new String[]{String.valueOf(parentId)});
    }

    /**
     * Names are not checked for uniqueness, so two playlists can share a name. The refreshed list,
     * sorted by name, is returned so the caller sees the new entry with its generated id.
     */
    public ArrayList addPlaylist(String name, Boolean isOnline) {
        String tablename = "playlist_offline";
        if (isOnline) {tablename = "playlist";}
        ContentValues initialValues = new ContentValues();
        initialValues.put(nameColumn, name);
        database.insert(tablename, null, initialValues);
        return getPlaylists(isOnline);
    }

    /**
     * Inserts through the handle passed in, which lets onCreate add the default playlist to the
     * database it is still building. The list that getPlaylists returns is discarded.
     */
    public void insertPlaylist(SQLiteDatabase tempDb, String name, Boolean isOnline) {
        String tablename = "playlist_offline";
        if (isOnline) {tablename = "playlist";}
        ContentValues initialValues = new ContentValues();
        initialValues.put(nameColumn, name);
        tempDb.insert(tablename, null, initialValues);
        getPlaylists(isOnline);
    }

    public void insertDownload(TrackItem item) {
        // Apostrophes become %27 (Don't is stored as Don%27t) and the readers turn %27 back, so a
        // title that already holds %27 reads back with an apostrophe. The local is named duration
        // but holds the title.
        String duration = item.getTitle().replace("'", "%27");
        String description = item.getDescription();
        String lyrics = item.getLyrics();
        // These columns are stored encrypted and decrypted on read, so write and read must keep
        // using the same CryptoHelper pair.
        String image = urlCoder.encrypt(item.getImage());
        String downurl = urlCoder.encrypt(item.getUrl());
        ContentValues initialValues = new ContentValues();
        initialValues.put(songIdColumn, item.getId());
        initialValues.put(titleColumn, duration);
        initialValues.put(descriptionColumn, description);
        initialValues.put(lyricsColumn, lyrics);
        initialValues.put(artistColumn, item.getArtist());
        initialValues.put(urlColumn, downurl);
        initialValues.put(imageColumn, image);
        initialValues.put(avgRateColumn, item.getAverageRate());
        initialValues.put(viewsColumn, item.getViews());
        initialValues.put(downloadsColumn, item.getDownloads());
        // tempid is the on-disk file name. isDownloaded looks for temp/<tempid>.mp3, and
        // getDownloads puts it back via setFileName.
        initialValues.put("tempid", item.getFileName());
        // Nothing checks for duplicates. Two calls for one id leave two rows; isDownloaded reads
        // the first match and deleteDownload removes all of them.
        database.insert("download", null, initialValues);

    }

    @Override
    public synchronized void close() {
        // Closes only when a handle was opened. After this, the methods of this instance can no
        // longer use database.
        if (database != null) {
            database.close();
            super.close();
        }
    }

    public void insertPlaylistSong(TrackItem item, String parentId, Boolean isOnline) {
        String tablename = "playlistsong_offline";
        if (isOnline) {
            tablename = "playlistsong";
        }
        // Because the delete goes by sid alone, a song sits in at most one playlist per table:
        // adding it to playlist 2 takes it out of playlist 1.
        if (hasPlaylistSong(item.getId(), isOnline)) {
            database.delete(tablename, songIdColumn + "=?", new String[]{String.valueOf(item.getId())});
        }
        String description = item.getDescription();
        String lyrics = item.getLyrics();
        String duration = item.getTitle().replace("'", "%27");
        // Spaces become %20 before encrypting; insertDownload does not do this for its image.
        String image = urlCoder.encrypt(item.getImage().replace(" ","%20"));
        // The url is encrypted as it is, without the %20 step applied to the image.
        String powerurl = urlCoder.encrypt(item.getUrl());
        ContentValues initialValues = new ContentValues();
        initialValues.put(songIdColumn, item.getId());
        initialValues.put(parentPlaylistIdColumn, parentId);
        initialValues.put(titleColumn, duration);
        initialValues.put(descriptionColumn, description);
        initialValues.put(lyricsColumn, lyrics);
        initialValues.put(artistColumn, item.getArtist());
        initialValues.put(urlColumn, powerurl);
        initialValues.put(imageColumn, image);
        initialValues.put(avgRateColumn, item.getAverageRate());
        initialValues.put(viewsColumn, item.getViews());
        initialValues.put(downloadsColumn, item.getDownloads());
        database.insert(tablename, null, initialValues);

    }

    public void insertRecent(TrackItem item, Boolean isOnline) {
        String tablename = "recent_off";
        if (isOnline) {tablename = "recent";}
        // The cap is checked and applied on the table written. The query has no ORDER BY, so the
        // row removed is simply the first one the cursor returns.
        Cursor cursor = database.query(tablename, recentColumns, null, null, null, null, null);
        // The cap check runs before the insert. With 20 rows nothing is removed and the insert
        // makes 21. On the next call with a new sid, 21 > 20 drops one row and the insert brings
        // the count back to 21, so each table stays at or below 21 rows.
        if (cursor != null && cursor.getCount() > 20) {
            cursor.moveToFirst();
            // Deletes every row carrying the first row's sid; since sids are kept unique per
            // table, that is one row.
            database.delete(tablename, songIdColumn + "=?", new String[]{String.valueOf(cursor.getString(cursor.getColumnIndex(songIdColumn)))});
        }
        if (cursor != null) {cursor.close();}
        // Replaying a track deletes its old row and inserts it again. AUTOINCREMENT gives the new
        // row a higher id, so ordering by id DESC lists it first.
        if (hasRecent(item.getId(), isOnline)) {
            database.delete(tablename, songIdColumn + "=?", new String[]{String.valueOf(item.getId())});
        }
        // The same escaping and encryption as insertPlaylistSong, so getRecentSongs reads both
        // kinds of row in the same way.
        String image = urlCoder.encrypt(item.getImage().replace(" ","%20"));
        String powerurl = urlCoder.encrypt(item.getUrl());
        String description = item.getDescription();
        String lyrics = item.getLyrics();
        String duration = item.getTitle().replace("'", "%27");
        ContentValues initialValues = new ContentValues();
        initialValues.put(songIdColumn, item.getId());
        initialValues.put(titleColumn, duration);
        initialValues.put(descriptionColumn, description);
        initialValues.put(lyricsColumn, lyrics);
        initialValues.put(artistColumn, item.getArtist());
        initialValues.put(urlColumn, powerurl);
        initialValues.put(imageColumn, image);
        initialValues.put(avgRateColumn, item.getAverageRate());
        initialValues.put(viewsColumn, item.getViews());
        initialValues.put(downloadsColumn, item.getDownloads());
        database.insert(tablename, null, initialValues);

    }

    /**
     * The about table holds one row: every save clears it and inserts afresh. loadAbout reads
     * back the same column and field pairs (ad_banner holds bannerAdId and so on).
     */
    public void saveAbout() {
        //flush existing
        try {
            // The delete runs first. If a getter then throws, for example on a null aboutInfo, the
            // exception is printed and swallowed, the table is left empty, and loadAbout then
            // returns false.
            database.delete("about", null, null);
            ContentValues cv = new ContentValues();
            cv.put("name", AppConfig.aboutInfo.getName());
            cv.put("logo", AppConfig.aboutInfo.getLogo());
            cv.put("version", AppConfig.aboutInfo.getVersion());
            cv.put("author", AppConfig.aboutInfo.getAuthor());
            cv.put("contact", AppConfig.aboutInfo.getContact());
            cv.put("email", AppConfig.aboutInfo.getEmail());
            cv.put("website", AppConfig.aboutInfo.getWebsite());
            cv.put("description", AppConfig.aboutInfo.getDescription());
            cv.put("ad_pub", AppConfig.publisherId);
            cv.put("ad_banner", AppConfig.bannerAdId);
            cv.put("ad_inter", AppConfig.interstitialAdId);
            cv.put("ad_native", AppConfig.nativeAdId);
            cv.put("ad_open_app", AppConfig.appOpenAdId);
            // String.valueOf stores the booleans as "true" or "false", which Boolean.parseBoolean
            // in loadAbout reads back.
            cv.put("isbanner", String.valueOf(AppConfig.isBannerAdOn));
            cv.put("isinter", String.valueOf(AppConfig.isInterstitialAdOn));
            cv.put("isNative", String.valueOf(AppConfig.isNativeAdOn));
            cv.put("isOpenApp", String.valueOf(AppConfig.isAppOpenAdOn));
            cv.put("start_app_id", AppConfig.startAppId);
            cv.put("zenvovel_app_id", AppConfig.zenvovelAppId);
            cv.put("unity_app_id", AppConfig.unityAppId);
            // click is put as an int into a TEXT column; loadAbout reads it as text and parses it
            // back.
            cv.put("click", AppConfig.interstitialAdClicks);
            cv.put("isdownload", String.valueOf(AppConfig.isSongDownloadOn));

            this.database.insert("about", null, cv);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public Boolean isDownloaded(String id) {
        Boolean result = false;
        // Builds <external files dir>/temp and looks for <tempid>.mp3 there. For example, tempid
        // abc counts only if temp/abc.mp3 exists. With no row for the id, the result is false and
        // no file is checked.
        String temp, firstpak = this.context.getExternalFilesDir("").getAbsolutePath();
        File destination = new File(firstpak + "/temp");
        Cursor cursor = database.query("download", downloadColumns, songIdColumn + "=?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            temp = cursor.getString(cursor.getColumnIndex("tempid"));
            File check = new File(destination, temp + ".mp3");
            // A row whose file has been removed from disk gives false, even though the row still
            // exists.
            result = check.exists();
            cursor.close();
        }
        return result;
    }

    /**
     * Returns true when an about row exists, after copying it into AppConfig; false leaves
     * AppConfig as it was.
     */
    public Boolean loadAbout() {
        Boolean isAbout = false;
        Cursor cursor = database.query("about", aboutColumns, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The loop never moves the cursor, so each pass reads the first row; with the single
            // row that saveAbout keeps, it runs once.
            for (int i = 0; i < cursor.getCount(); i++) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String logo = cursor.getString(cursor.getColumnIndex("logo"));
                String description = cursor.getString(cursor.getColumnIndex("description"));
                String version = cursor.getString(cursor.getColumnIndex("version"));
                String author = cursor.getString(cursor.getColumnIndex("author"));
                String contact = cursor.getString(cursor.getColumnIndex("contact"));
                String email = cursor.getString(cursor.getColumnIndex("email"));
                String website = cursor.getString(cursor.getColumnIndex("website"));

                AppConfig.bannerAdId = cursor.getString(cursor.getColumnIndex("ad_banner"));
                AppConfig.interstitialAdId = cursor.getString(cursor.getColumnIndex("ad_inter"));
                AppConfig.nativeAdId = cursor.getString(cursor.getColumnIndex("ad_native"));
                AppConfig.appOpenAdId = cursor.getString(cursor.getColumnIndex("ad_open_app"));
                // parseBoolean gives false for null and for any text other than "true" in any
                // letter case.
                AppConfig.isBannerAdOn = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isbanner")));
                AppConfig.isInterstitialAdOn = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isinter")));
                AppConfig.isNativeAdOn = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isNative")));
                AppConfig.isAppOpenAdOn = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isOpenApp")));
                AppConfig.publisherId = cursor.getString(cursor.getColumnIndex("ad_pub"));
                AppConfig.startAppId = cursor.getString(cursor.getColumnIndex("start_app_id"));
                AppConfig.zenvovelAppId = cursor.getString(cursor.getColumnIndex("zenvovel_app_id"));
                AppConfig.unityAppId = cursor.getString(cursor.getColumnIndex("unity_app_id"));
                // A null or non-numeric click value makes parseInt throw, and this method does not
                // catch it.
                AppConfig.interstitialAdClicks = Integer.parseInt(cursor.getString(cursor.getColumnIndex("click")));
                AppConfig.isSongDownloadOn = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isdownload")));

                // Replaces AppConfig.aboutInfo as a whole, so a later saveAbout writes these
                // values back.
                AppConfig.aboutInfo = new AboutInfo(name, logo, description, version, author, contact, email, website);
            }
            cursor.close();

            isAbout = true;
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isAbout;
    }

    @SuppressLint("Range")
    public String getRecentIds(String limit) {
        String tracks = "";
        Cursor cursor = database.query("recent", new String[]{songIdColumn}, null, null, null, null, rowIdColumn + " DESC", limit);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The first id is placed before the loop, so the loop, which starts at 1, can put a
            // comma before each later id and none at the front.
            tracks = cursor.getString(cursor.getColumnIndex(songIdColumn));
            cursor.moveToNext();
            for (int i = 1; i < cursor.getCount(); i++) {
                tracks = tracks.concat(",").concat(cursor.getString(cursor.getColumnIndex(songIdColumn)));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return tracks;
    }

    @SuppressLint("Range")
    public ArrayList getDownloads() {
        String artist, album, title, lryics, desc, gubu, coverThumb, streamUrl, ids, key, path;
        ArrayList<TrackItem> tempList = new ArrayList<TrackItem>();
        // An empty orderBy adds no ORDER BY, so rows come back in whatever order SQLite returns.
        Cursor cursor = database.query("download", downloadColumns, null, null, null, null, "");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                key = cursor.getString(cursor.getColumnIndex(songIdColumn));
                artist = cursor.getString(cursor.getColumnIndex(artistColumn));
                album = cursor.getString(cursor.getColumnIndex(titleColumn)).replace("%27", "'");
                desc = cursor.getString(cursor.getColumnIndex(descriptionColumn));
                lryics = cursor.getString(cursor.getColumnIndex(lyricsColumn));
                // The decrypted image is treated as a file path and turned into a file: URI
                // string.
                coverThumb = Uri.fromFile(new File(urlCoder.decrypt(cursor.getString(cursor.getColumnIndex(imageColumn))))).toString();
                // The rate, views and downloads columns fill the same constructor slots as in
                // getPlaylistSongs and getRecentSongs.
                streamUrl = cursor.getString(cursor.getColumnIndex(avgRateColumn));
                ids = cursor.getString(cursor.getColumnIndex(viewsColumn));
                title = cursor.getString(cursor.getColumnIndex(downloadsColumn));
                gubu = cursor.getString(cursor.getColumnIndex("tempid"));
                path = this.context.getExternalFilesDir("").getAbsolutePath() + File.separator + "temp/" + gubu;
                TrackItem item = new TrackItem(key, artist, path, coverThumb, album, desc, lryics, streamUrl, ids, title, false);
                // setFileName keeps tempid on the item, the same field that insertDownload stores
                // through getFileName.
                item.setFileName(gubu);
                tempList.add(item);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return tempList;
    }

    @SuppressLint("Range")
    public ArrayList getPlaylistSongs(String parentId, Boolean isOnline) {
        String tablename = "playlistsong_offline";
        if (isOnline) {tablename = "playlistsong";}
        ArrayList<TrackItem> tempList = new ArrayList<TrackItem>();
        Cursor cursor = database.query(tablename, playlistSongColumns, parentPlaylistIdColumn + "=?", new String[]{String.valueOf(parentId)}, null, null, "");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String key = cursor.getString(cursor.getColumnIndex(songIdColumn));
                String artist = cursor.getString(cursor.getColumnIndex(artistColumn));
                String album = cursor.getString(cursor.getColumnIndex(titleColumn)).replace("%27", "'");
                String desc = cursor.getString(cursor.getColumnIndex(descriptionColumn));
                String lryics = cursor.getString(cursor.getColumnIndex(lyricsColumn));
                String downurl = urlCoder.decrypt(cursor.getString(cursor.getColumnIndex(urlColumn)));
                String coverThumb = urlCoder.decrypt(cursor.getString(cursor.getColumnIndex(imageColumn)));
                String streamUrl = cursor.getString(cursor.getColumnIndex(avgRateColumn));
                String ids = cursor.getString(cursor.getColumnIndex(viewsColumn));
                String title = cursor.getString(cursor.getColumnIndex(downloadsColumn));
                tempList.add(new TrackItem(key, artist, downurl, coverThumb, album, desc, lryics, streamUrl, ids, title, false));
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return tempList;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_DOWNLOAD_TABLE);
            db.execSQL("create table about(name TEXT, logo TEXT, version TEXT, author TEXT, contact TEXT, email TEXT, website TEXT, description TEXT, ad_pub TEXT, ad_banner TEXT, ad_inter TEXT, ad_native TEXT, ad_open_app TEXT, isbanner TEXT, isinter TEXT, isNative TEXT, isOpenApp TEXT, start_app_id TEXT, zenvovel_app_id TEXT, unity_app_id TEXT, click TEXT, isdownload TEXT);");
            db.execSQL(CREATE_PLAYLIST_TABLE);
            this.insertPlaylist(db, context.getString(R.string.myplaylist), true);
            db.execSQL(CREATE_PLAYLIST_OFFLINE_TABLE);
            db.execSQL(CREATE_PLAYLIST_SONG_TABLE);
            db.execSQL(CREATE_PLAYLIST_SONG_OFFLINE_TABLE);
            db.execSQL(CREATE_RECENT_TABLE);
            db.execSQL(CREATE_RECENT_OFF_TABLE);
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == 2 && oldVersion == 1) {
            db.execSQL("ALTER TABLE about ADD 'isOpenApp' TEXT");
            db.execSQL("ALTER TABLE about ADD 'ad_open_app' TEXT");
            db.execSQL("ALTER TABLE about ADD 'unity_app_id' TEXT");
        }
    }

    @SuppressLint("Range")
    public ArrayList getRecentSongs(Boolean isOnline, String limit) {
        ArrayList<TrackItem> tempList = new ArrayList<TrackItem>();
        Cursor cursor;
        String tablename = "recent_off";
        if (isOnline) {tablename = "recent";}
        if (isOnline) {
            cursor = database.query(tablename, recentColumns, null, null, null, null, rowIdColumn + " DESC", limit);
        } else {cursor = database.query(tablename, recentColumns, null, null, null, null, rowIdColumn + " DESC");}
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String key = cursor.getString(cursor.getColumnIndex(songIdColumn));
                String artist = cursor.getString(cursor.getColumnIndex(artistColumn));
                String album = cursor.getString(cursor.getColumnIndex(titleColumn)).replace("%27", "'");
                String desc = cursor.getString(cursor.getColumnIndex(descriptionColumn));
                String lryics = cursor.getString(cursor.getColumnIndex(lyricsColumn));
                String downurl = urlCoder.decrypt(cursor.getString(cursor.getColumnIndex(urlColumn)));
                String coverThumb = urlCoder.decrypt(cursor.getString(cursor.getColumnIndex(imageColumn)));
                String streamUrl = cursor.getString(cursor.getColumnIndex(avgRateColumn));
                String ids = cursor.getString(cursor.getColumnIndex(viewsColumn));
                String title = cursor.getString(cursor.getColumnIndex(downloadsColumn));
                tempList.add(new TrackItem(key, artist, downurl, coverThumb, album, desc, lryics, streamUrl, ids, title, false));
                cursor.moveToNext();
            }
        }
        if (cursor != null) {cursor.close();}
        return tempList;
    }

    @SuppressLint("Range")
    public ArrayList getPlaylists(Boolean isOnline) {
        ArrayList<PlaylistItem> playlistList = new ArrayList<PlaylistItem>();
        String tablename = "playlist_offline";
        if (isOnline) {tablename = "playlist";}
        try {
            Cursor cursor = database.query(tablename, playlistColumns, null, null, null, null, nameColumn + " ASC");
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    String id = cursor.getString(cursor.getColumnIndex(playlistIdColumn));
                    String name = cursor.getString(cursor.getColumnIndex(nameColumn));
                    playlistList.add(new PlaylistItem(id, name, getPlaylistThumbnails(id, isOnline)));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playlistList;
    }

    @SuppressLint("Range")
    public ArrayList getPlaylistThumbnails(String id, Boolean isOnline) {
        String tablename = "playlistsong_offline";
        if (isOnline) {tablename = "playlistsong";}
        ArrayList<String> tempList = new ArrayList<String>();
        Cursor cursor = database.query(tablename, new String[]{imageColumn}, parentPlaylistIdColumn + "=?", new String[]{String.valueOf(id)}, null, null, "");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // always four images; wraps back to the first row when the playlist has fewer songs
            for (int i = 0; i < 4; i++) {
                try {
                    tempList.add(urlCoder.decrypt(cursor.getString(cursor.getColumnIndex(imageColumn))));
                    cursor.moveToNext();
                } catch (Exception e) {
                    cursor.moveToFirst();
                    tempList.add(urlCoder.decrypt(cursor.getString(cursor.getColumnIndex(imageColumn))));
                }
            }
            Collections.reverse(tempList);
        } else {
            // A playlist with no songs yields four "1" entries in place of images.
            tempList.add("1");
            tempList.add("1");
            tempList.add("1");
            tempList.add("1");
        }
        if (cursor != null) {
            cursor.close();
        }
        return tempList;
    }

    /**
     * Removes every row with this sid; this method does not touch the file under temp.
     */
    public void deleteDownload(String id) {
        database.delete("download", songIdColumn + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Takes the sid out of whichever playlist holds it in the chosen table, since
     * insertPlaylistSong keeps it in at most one.
     */
    public void deletePlaylistSong(String id, Boolean isOnline) {
        String tablename = "playlistsong_offline";
        if (isOnline) {
            tablename = "playlistsong";
        }
        database.delete(tablename, songIdColumn + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Drops the playlist row by id, then its songs by pid, so no song rows are left that point at
     * the removed playlist.
     */
    public void deletePlaylist(String id, Boolean isOnline) {
        String tablename = "playlist_offline";
        if (isOnline) {tablename = "playlist";}
        database.delete(tablename, rowIdColumn + "=?", new String[]{String.valueOf(id)});
        deletePlaylistSongsByPlaylist(id, isOnline);
    }
}
