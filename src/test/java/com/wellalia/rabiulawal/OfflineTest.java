/*
 * Drives the app's offline library, playlists, "my playlists" and downloads through their real
 * screens under Robolectric, with the nested Media provider standing in for the device's
 * MediaStore under the authority "media". Before each test, setUpLibrary reseeds Media with two
 * songs and clears the static AppConfig queue, caches and ad state, so no test sees another's
 * leftovers. The helpers build on each other: row and tap wait for a bound list row, menu opens a
 * row's option sheet, and played and startedService drain the service intents an activity
 * recorded, closing any interstitial first. play hands the captured intent to a PlayerService it
 * builds, and stopPlayer destroys that instance after the test.
 */
package com.wellalia.rabiulawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.wellalia.item.TrackItem;
import com.zenvovel.ads.AdActivity;
import com.wellalia.utils.AppConfig;

import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.shadows.ShadowDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The on-device library, offline playlists, my playlists and downloads. */
public class OfflineTest extends AppTest {

    /** MediaStore of the test device: audio rows {id, title, artist, album id, album}. */
    public static class Media extends ContentProvider {
        /**
         * Shared by the provider and the tests, so tests can count rows after a delete. Each
         * element must follow the column order {id, title, artist, album id, album}, because the
         * songs query adds the arrays unchanged as cursor rows.
         */
        static final List<Object[]> songs = new ArrayList<>();
        /** The next delete is of another app's song: Android 10+ asks the user first. */
        static boolean askFirst;

        /**
         * Returning true reports the provider as loaded; it keeps no state of its own beyond the
         * static fields.
         */
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Chooses the table by path suffix only. The projection, selection, args and sort are
            // never read, so every path that is neither artists nor albums returns all songs.
            String path = uri.getPath();
            if (path.endsWith("/artists")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "artist"});
                List<Object> seen = new ArrayList<>();
                // One row per distinct artist in first-seen order, with the running count as its
                // id. With the seed rows Ann gets id 1 and Bob id 2, which is why artistBob taps
                // list position 1 to reach Bob.
                for (Object[] s : songs) if (!seen.contains(s[2])) { seen.add(s[2]); c.addRow(new Object[]{seen.size(), s[2]}); }
                return c;
            }
            if (path.endsWith("/albums")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "album", "artist", "album_art", "numsongs"});
                List<Object> seen = new ArrayList<>();
                // Albums are keyed on the album id in column 3 and read from the first song seen.
                // The seed gives {10, Red, Ann, null, 1} and {20, Blue, Bob, null, 1}, with no art
                // and a fixed song count of 1.
                for (Object[] s : songs) if (!seen.contains(s[3])) { seen.add(s[3]); c.addRow(new Object[]{s[3], s[4], s[2], null, 1}); }
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "artist", "album_id", "album"});
            // The arrays go in unchanged, so their element order has to match the five column
            // names above.
            for (Object[] s : songs) c.addRow(s);
            return c;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // askFirst is cleared before the throw, so it fires once. The retry that follows the
            // user's consent falls through to the real removal below.
            if (askFirst) {
                askFirst = false;
                // The PendingIntent needs a mutability flag on recent Android. The 1x1 bitmap
                // exists only because RemoteAction requires an Icon.
                PendingIntent allow = PendingIntent.getActivity(getContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
                throw new RecoverableSecurityException(new SecurityException(), "Allow?",
                        new RemoteAction(Icon.createWithBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)), "Allow", "Allow", allow));
            }
            for (Object[] s : songs) {
                // Matches the uri's last segment against the id as text; for example, .../2
                // matches 2L because String.valueOf(2L) is "2". Removing inside the loop is
                // followed at once by a return, so iteration never continues over the changed
                // list. A uri with no match deletes nothing and gives 0.
                if (uri.getLastPathSegment().equals(String.valueOf(s[0]))) { songs.remove(s); return 1; }
            }
            return 0;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 99); }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUpLibrary() {
        // The song list and the flag are static, so they outlive a test and must be reset here.
        // The seed is Ann's First Song on album Red (id 10) and Bob's Second Song on album Blue
        // (id 20).
        Media.songs.clear();
        Media.askFirst = false;
        Media.songs.add(new Object[]{1L, "First Song", "Ann", 10L, "Red"});
        Media.songs.add(new Object[]{2L, "Second Song", "Bob", 20L, "Blue"});
        Robolectric.setupContentProvider(Media.class, "media");
        // Empties the cached device lists and the play queue, puts the position back to 0 and
        // turns the ad counter and interstitials off. Clearing PlayerService.player keeps a
        // previous test's player from being reused.
        AppConfig.deviceSongs.clear();
        AppConfig.deviceArtists.clear();
        AppConfig.deviceAlbums.clear();
        AppConfig.playQueueSource = "";
        AppConfig.playQueue.clear();
        AppConfig.playPosition = 0;
        AppConfig.adCount = 0;
        AppConfig.isInterstitialAdOn = false;
        PlayerService.player = null;
        // With the permission granted, the library loads without prompting.
        // refusedAudioPermissionLeavesTheLibraryEmpty revokes it again for its own run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
    }

    @After
    public void stopPlayer() {
        // Only tests that called play leave a PlayerService instance behind; destroying it stops
        // it from carrying into the next test.
        if (PlayerService.getInstance() != null) PlayerService.getInstance().onDestroy();
    }

    /** Taps row pos of a list as a finger would. */
    static void tap(RecyclerView list, int pos) {
        // findViewHolderForAdapterPosition gives null until the row is bound and laid out, so the
        // tap waits for it first.
        waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
        View row = list.findViewHolderForAdapterPosition(pos).itemView;
        // getLeft and getTop are relative to the list, matching the coordinates that
        // dispatchTouchEvent on the list expects. A row with top 100 and height 60 is hit at y =
        // 130.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN at time t and UP 50 ms later at the same point, both with down time t. A press that
        // short reads as a click, not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static View root(Activity a) {
        // The decor view spans the activity's whole window, so text in the toolbar counts as well
        // as text in the lists.
        return a.getWindow().getDecorView();
    }

    @Test
    public void libraryShowsDeviceSongsArtistsAlbumsAndTheirSongs() {
        // setup() takes the activity through create, start, resume and visible before the test
        // reads its views.
        OfflineMusicActivity lib = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        waitFor(() -> shows(root(lib), "First Song") && shows(root(lib), "Second Song"));

        // In this screen's pager, page 2 is Artists and page 3 is Albums.
        ViewPager pager = lib.findViewById(R.id.container);
        SongByOfflineActivity bob = artistBob(lib);
        waitFor(() -> shows(root(bob), "Second Song"));
        assertFalse(shows(root(bob), "First Song"));

        // Red is album row 0 because the provider lists albums in song order. Its screen must hold
        // only Ann's First Song.
        pager.setCurrentItem(3);
        waitFor(() -> shows(root(lib), "Red"));
        tap(lib.findViewById(R.id.rv_albums), 0);
        // A recorded start only appears once the tap's click has run, so the test waits for it
        // before taking the new screen.
        waitFor(() -> shadowOf(lib).peekNextStartedActivity() != null);
        SongByOfflineActivity red = next(lib, SongByOfflineActivity.class);
        waitFor(() -> shows(root(red), "First Song"));
        assertFalse(shows(root(red), "Second Song"));
    }
    /** The Artists tab of the library, then the device songs of Bob. */
    static SongByOfflineActivity artistBob(OfflineMusicActivity lib) {
        ((ViewPager) lib.findViewById(R.id.container)).setCurrentItem(2);
        // Bob is row 1 because Ann comes first in the provider's artist order.
        waitFor(() -> shows(root(lib), "Bob"));
        tap(lib.findViewById(R.id.rv_artist), 1);
        waitFor(() -> shadowOf(lib).peekNextStartedActivity() != null);
        return next(lib, SongByOfflineActivity.class);
    }

    @Test
    public void deletingAnotherAppsSongOfAnArtistAsksFirst() {
        // The first delete throws RecoverableSecurityException. The test expects the app to ask
        // through an intent sender while both songs remain, and to delete only after the result
        // comes back.
        Media.askFirst = true;
        SongByOfflineActivity bob = artistBob(library());
        // Bob's list holds just Second Song, so row 0 is the song that gets deleted.
        menu(bob, 0).findViewById(R.id.tv_option_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_logout).performClick();
        ShadowActivity.IntentSenderRequest asked = shadowOf(bob).getLastIntentSenderRequest();
        assertEquals(2, Media.songs.size());
        // Feeds back the recorded request code with RESULT_OK, as if the user had allowed the
        // delete. The provider's flag is now clear, so this time the row goes.
        bob.onActivityResult(asked.requestCode, Activity.RESULT_OK, null);
        assertEquals(1, Media.songs.size());
        waitFor(() -> !shows(bob.findViewById(R.id.rv_song_by_cat), "Second Song"));
        assertEquals(bob.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
    }

    static OfflineMusicActivity library() {
        OfflineMusicActivity lib = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        // Waiting for First Song means the device list has loaded before any caller taps it.
        waitFor(() -> shows(root(lib), "First Song"));
        return lib;
    }

    /** Fills the open bottom sheet's name field and confirms. */
    static void nameInSheet(String name) {
        // The sheet is taken before the click because confirming may open other dialogs. Waiting
        // until it closes shows the name was accepted.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_add_playlist)).setText(name);
        sheet.findViewById(R.id.button_add_playlist).performClick();
        waitFor(() -> !sheet.isShowing());
    }

    static View row(Activity a, int listId, int pos) {
        // Uses the same bound-row wait as tap, but hands back the row view so callers can click it
        // or one of its children.
        RecyclerView list = a.findViewById(listId);
        waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Add songs (menu) > a source > tick one row > add; then back on the playlist screen. */
    static void addSongs(SongByOFFPlaylistActivity list, int sourceId, int sourceRow, int songRow) {
        // With rv_add_2_offplay the source is row sourceRow of that playlist list; any other id is
        // clicked as a plain view, and sourceRow is then unused.
        shadowOf(list).clickMenuItem(SongByOFFPlaylistActivity.MENU_ADD);
        // Robolectric only records a started activity, so each screen in the chain is built from
        // its intent and driven by hand.
        Add2OfflinePlaylistActivity add = next(list, Add2OfflinePlaylistActivity.class);
        (sourceId == R.id.rv_add_2_offplay ? row(add, sourceId, sourceRow) : add.findViewById(sourceId)).performClick();
        SelectSongActivity select = next(add, SelectSongActivity.class);
        row(select, R.id.rv_select, songRow).findViewById(R.id.ll_select).performClick();
        select.findViewById(R.id.tv_select_add).performClick();
        // The picker must finish after Add. Nothing resumes the playlist screen in Robolectric, so
        // it is resumed here by hand, as returning to it would do.
        assertTrue(select.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
    }

    /** Closes a full-screen ad the app opened, once it has shown. */
    static void closeAd(Activity a) {
        // Peeks first so that a start which is not an ad stays queued for next(). Only an
        // AdActivity start is taken off the queue, shown, run through the main looper and closed
        // with back.
        Intent ad = shadowOf(a).peekNextStartedActivity();
        if (ad != null && ad.getComponent().getClassName().equals(AdActivity.class.getName())) {
            AdActivity shown = Robolectric.buildActivity(AdActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            shown.onBackPressed();
        }
    }

    /** The last PlayerService play the app asked for since the previous call, closing an interstitial on the way. */
    static Intent played(Activity a) {
        // The one-slot array lets the lambda store a result. Every recorded service start is
        // consumed, and only the last ACTION_PLAY one is kept, so a later call sees only newer
        // plays.
        Intent[] play = {null};
        waitFor(() -> {
            // An interstitial may open before the play is requested, so it is closed on every pass
            // of the wait.
            closeAd(a);
            for (Intent i; (i = shadowOf(a).getNextStartedService()) != null; ) {
                if (PlayerService.ACTION_PLAY.equals(i.getAction())) play[0] = i;
            }
            return play[0] != null;
        });
        return play[0];
    }

    /** Hands the play the app asked for to the player service, as the system would. */
    static void play(Activity a) {
        Intent intent = played(a);
        // The first play builds and creates the service with start id 1. Later plays go to the
        // living instance with start id 2, so one player handles a whole test.
        if (PlayerService.getInstance() == null) Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1);
        else PlayerService.getInstance().onStartCommand(intent, 0, 2);
    }

    static SongByOFFPlaylistActivity openPlaylist(OfflineMusicActivity lib, int pos) {
        row(lib, R.id.rv_myplaylist, pos).performClick();
        // The row click may be answered by an ad before the playlist opens, so ads are closed
        // while waiting for a start.
        waitFor(() -> { closeAd(lib); return shadowOf(lib).peekNextStartedActivity() != null; });
        return next(lib, SongByOFFPlaylistActivity.class);
    }

    @Test
    public void offlinePlaylistsCreateFillPlayEditDelete() {
        OfflineMusicActivity lib = library();
        ((ViewPager) lib.findViewById(R.id.container)).setCurrentItem(1);
        waitFor(() -> lib.findViewById(R.id.cv_my_playlist).isShown());
        lib.findViewById(R.id.cv_my_playlist).performClick();
        nameInSheet("Road");
        lib.findViewById(R.id.cv_my_playlist).performClick();
        nameInSheet("Home");
        waitFor(() -> shows(root(lib), "Road") && shows(root(lib), "Home"));

        // From here on the test treats row 1 as Road and row 0 as Home, the later one on top.
        SongByOFFPlaylistActivity road = openPlaylist(lib, 1);
        // ll_local offers the device songs, and row 0 there is First Song.
        addSongs(road, R.id.ll_local, 0, 0);
        waitFor(() -> shows(road.findViewById(R.id.rv_song_by_playlist), "First Song"));
        road.findViewById(R.id.iv_playlist_playall).performClick();
        play(road);
        // Play all starts the queue from the playlist, so its first entry must be the one song
        // added.
        assertEquals("First Song", ((TrackItem) AppConfig.playQueue.get(0)).getTitle());

        shadowOf(road).clickMenuItem(SongByOFFPlaylistActivity.MENU_EDIT);
        SelectSongActivity edit = next(road, SelectSongActivity.class);
        // In edit mode, ticking the only song and confirming removes it from Road.
        row(edit, R.id.rv_select, 0).findViewById(R.id.ll_select).performClick();
        edit.findViewById(R.id.tv_select_add).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(road);
        waitFor(() -> !shows(road.findViewById(R.id.rv_song_by_playlist), "First Song"));

        SongByOFFPlaylistActivity home = openPlaylist(lib, 0);
        // Home is filled from recent songs; First Song was played above, so it is row 0 there.
        addSongs(home, R.id.ll_recent, 0, 0);
        waitFor(() -> shows(home.findViewById(R.id.rv_song_by_playlist), "First Song"));
        // Road is refilled from another playlist: row 0 of rv_add_2_offplay, which holds First
        // Song through Home.
        addSongs(road, R.id.rv_add_2_offplay, 0, 0);
        waitFor(() -> shows(road.findViewById(R.id.rv_song_by_playlist), "First Song"));

        // The option sheet of row 0, Home, and its confirm button btn_bottom_logout delete that
        // playlist.
        row(lib, R.id.rv_myplaylist, 0).findViewById(R.id.iv_my_playlist_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_logout).performClick();
        waitFor(() -> !shows(root(lib), "Home"));
    }
    /** Picks the playlist row named so in the open add-to-playlist sheet. */
    static void pickPlaylist(String name) {
        // Only laid-out children are scanned, and every row showing the name is clicked, not just
        // the first.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_add_to_playlist);
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), name)) list.getChildAt(i).findViewById(R.id.cv_playlist_dialog).performClick();
        }
    }

    @Test
    public void myPlaylistsOfOnlineSongs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.nav_bottom_latest) != null);
        main.findViewById(R.id.nav_bottom_latest).performClick();
        // Latest must show at least two rows: row 0 is saved to a playlist and row 1 is played.
        waitFor(() -> main.findViewById(R.id.rv_latest) != null && ((RecyclerView) main.findViewById(R.id.rv_latest)).getChildCount() > 1);
        String first = ((TextView) row(main, R.id.rv_latest, 0).findViewById(R.id.tv_song_name)).getText().toString();
        row(main, R.id.rv_latest, 0).findViewById(R.id.iv_song_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_add_playlist).performClick();
        // Saves row 0 into the playlist named by the myplaylist string.
        pickPlaylist(main.getString(R.string.myplaylist));

        row(main, R.id.rv_latest, 1).performClick();
        play(main);
        String playing = PlayerService.getCurrentSong().getTitle();
        // From the player, the current song is put into a new playlist, Gym, made through the
        // create button of the add sheet.
        main.findViewById(R.id.ib_player_add2playlist).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_create_playlist).performClick();
        nameInSheet("Gym");
        pickPlaylist("Gym");

        main.findViewById(R.id.nav_bottom_profile).performClick();
        waitFor(() -> main.findViewById(R.id.tv_prof_myplaylist) != null);
        main.findViewById(R.id.tv_prof_myplaylist).performClick();
        waitFor(() -> shows(main.findViewById(R.id.rv_myplaylist), "Gym"));
        main.findViewById(R.id.cv_my_playlist).performClick();
        nameInSheet("Party");
        waitFor(() -> shows(main.findViewById(R.id.rv_myplaylist), "Party"));

        // Row 1 must be the myplaylist list holding the first Latest song, and row 0 must be Gym
        // with the song that was playing.
        row(main, R.id.rv_myplaylist, 1).performClick();
        SongByMyPlaylistActivity mine = next(main, SongByMyPlaylistActivity.class);
        waitFor(() -> shows(mine.findViewById(R.id.rv_song_by_playlist), first));
        mine.findViewById(R.id.iv_playlist_playall).performClick();
        // Only the play request is checked, and no service is started. The queue must hold just
        // the one saved song.
        played(mine);
        assertEquals(first, ((TrackItem) AppConfig.playQueue.get(0)).getTitle());
        assertEquals(1, AppConfig.playQueue.size());

        row(main, R.id.rv_myplaylist, 0).performClick();
        SongByMyPlaylistActivity gym = next(main, SongByMyPlaylistActivity.class);
        waitFor(() -> shows(gym.findViewById(R.id.rv_song_by_playlist), playing));
        row(main, R.id.rv_myplaylist, 0).findViewById(R.id.iv_my_playlist_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_logout).performClick();
        waitFor(() -> !shows(main.findViewById(R.id.rv_myplaylist), "Gym"));
    }

    @Test
    public void myPlaylistsUsedBeforeTheirListLoads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_bottom_profile).performClick();
        waitFor(() -> main.findViewById(R.id.tv_prof_myplaylist) != null);
        main.findViewById(R.id.tv_prof_myplaylist).performClick();
        // Committing at once shows the fragment before its list has an adapter, so the create
        // sheet is used in that gap.
        main.getSupportFragmentManager().executePendingTransactions(); // shown, its list still loading
        main.findViewById(R.id.cv_my_playlist).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_add_playlist)).setText("Quick");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_add_playlist).performClick();
        RecyclerView list = main.findViewById(R.id.rv_myplaylist);
        // The sheet is confirmed once before the adapter exists, then again through nameInSheet
        // afterwards. The list must show Quick and hold exactly two rows.
        waitFor(() -> list.getAdapter() != null);
        nameInSheet("Quick");
        waitFor(() -> shows(list, "Quick"));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void turningTheDeviceOnMyPlaylistsDownloadsOrRecent() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        for (int row : new int[]{R.id.tv_prof_myplaylist, R.id.tv_prof_downloads, R.id.tv_prof_recent}) {
            main.get().findViewById(R.id.nav_bottom_profile).performClick();
            waitFor(() -> main.get().findViewById(row) != null);
            main.get().findViewById(row).performClick();
            // Each profile entry is opened, committed and then recreated before its list loads.
            // After recreation the action bar must read the home title.
            main.get().getSupportFragmentManager().executePendingTransactions(); // shown, its list still loading
            main.recreate();
            waitFor(() -> true);
            assertEquals(main.get().getString(R.string.home), main.get().getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void libraryPlaylistsTabShowsPlaylistsMadeElsewhere() {
        ActivityController<OfflineMusicActivity> first = Robolectric.buildActivity(OfflineMusicActivity.class).setup();
        OfflineMusicActivity lib = first.get();
        ((ViewPager) lib.findViewById(R.id.container)).setCurrentItem(1);
        // On the empty playlists tab, btn_empty_downloads leads to Downloads. Downloads is empty
        // too, and its btn_empty_music_lib opens a second library.
        waitFor(() -> lib.findViewById(R.id.btn_empty_downloads) != null && lib.findViewById(R.id.btn_empty_downloads).isShown());
        lib.findViewById(R.id.btn_empty_downloads).performClick();
        // Pausing the first library makes the later resume a real lifecycle step, as when the user
        // comes back to it.
        first.pause();
        DownloadActivity downloads = next(lib, DownloadActivity.class);
        waitFor(() -> downloads.findViewById(R.id.btn_empty_music_lib) != null);
        downloads.findViewById(R.id.btn_empty_music_lib).performClick();
        OfflineMusicActivity other = next(downloads, OfflineMusicActivity.class);
        waitFor(() -> shows(root(other), "First Song"));
        // The playlist is made in the second library from a song's add-to-playlist sheet; the
        // paused first one must show it once resumed.
        menu(other, 0).findViewById(R.id.tv_option_add_playlist).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_create_playlist).performClick();
        nameInSheet("Road");
        ((ViewPager) other.findViewById(R.id.container)).setCurrentItem(1);
        waitFor(() -> shows(root(other), "Road"));
        first.resume();
        waitFor(() -> shows(root(lib), "Road"));
    }

    static Intent startedService(Activity a, Class<?> type) {
        Intent[] job = {null};
        waitFor(() -> {
            closeAd(a);
            // Works like played, but matches by the component's class name, keeping the last start
            // of that service type.
            for (Intent i; (i = shadowOf(a).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) job[0] = i;
            }
            return job[0] != null;
        });
        return job[0];
    }

    static void search(Activity a, String text) {
        SearchView search = (SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // Expanding the view first lets it take a query. Passing false to setQuery only changes
        // the text and does not submit it.
        search.setIconified(false);
        search.setQuery(text, false);
    }

    /** Plays row pos of Latest and downloads the song playing; gives its title. */
    static String download(MainActivity main, int pos) {
        row(main, R.id.rv_latest, pos).performClick();
        play(main);
        AppConfig.isRewardedAdOn = false; // no rewarded video before the download: a video ad never plays here
        // the short tones play on by themselves: the download is of the song playing at the click
        String title = ((TrackItem) AppConfig.playQueue.get(AppConfig.playPosition)).getTitle();
        // Clearing earlier toasts keeps the wait below from matching a download_complete left by a
        // previous call.
        ShadowToast.reset();
        main.findViewById(R.id.ib_player_download).performClick();
        // The DownloadService start the click recorded is handed to a service built here; a toast
        // ends the download.
        Robolectric.buildService(DownloadService.class, startedService(main, DownloadService.class)).create().startCommand(0, 1);
        waitFor(() -> main.getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast()));
        return title;
    }

    @Test
    public void aTapAfterADeleteInDownloadsPlaysTheSongTapped() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_bottom_latest).performClick();
        waitFor(() -> main.findViewById(R.id.rv_latest) != null && ((RecyclerView) main.findViewById(R.id.rv_latest)).getChildCount() > 1);
        // Two downloads give two rows in Downloads: row 0 is played and then deleted.
        download(main, 0);
        download(main, 1);
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView list = downloads.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        row(downloads, R.id.rv_song_by_cat, 0).performClick();
        play(downloads);
        menu(downloads, 0).findViewById(R.id.tv_option_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_logout).performClick();
        // After the delete a single song is left at row 0, and tapping it must play that song, not
        // the one removed.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        String left = ((TextView) row(downloads, R.id.rv_song_by_cat, 0).findViewById(R.id.tv_off_songlist_name)).getText().toString();
        row(downloads, R.id.rv_song_by_cat, 0).performClick();
        play(downloads);
        assertEquals(left, PlayerService.getCurrentSong().getTitle());
    }

    @Test
    public void downloadThenListPlaySearchDelete() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_bottom_latest).performClick();
        waitFor(() -> main.findViewById(R.id.rv_latest) != null && ((RecyclerView) main.findViewById(R.id.rv_latest)).getChildCount() > 0);
        String title = download(main, 0);
        // The downloaded song must be the only file in the temp folder of the app's external files
        // dir.
        File[] files = new File(main.getExternalFilesDir(""), "temp").listFiles();
        assertEquals(1, files.length);

        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        waitFor(() -> shows(downloads.findViewById(R.id.rv_song_by_cat), title));
        row(downloads, R.id.rv_song_by_cat, 0).performClick();
        play(downloads);
        // Played from Downloads, the queue entry's url is the path of that local file.
        assertEquals(files[0].getPath(), ((TrackItem) AppConfig.playQueue.get(0)).getUrl());
        // A query that matches nothing must hide the downloaded song.
        search(downloads, "no such song");
        waitFor(() -> !shows(downloads.findViewById(R.id.rv_song_by_cat), title));

        main.findViewById(R.id.nav_bottom_profile).performClick();
        waitFor(() -> main.findViewById(R.id.tv_prof_downloads) != null);
        main.findViewById(R.id.tv_prof_downloads).performClick();
        waitFor(() -> shows(main.findViewById(R.id.rv_song_by_cat), title));
        row(main, R.id.rv_song_by_cat, 0).findViewById(R.id.iv_off_songlist_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_logout).performClick();
        // files[0] was taken before the delete, so exists() checks the disk itself.
        assertFalse(files[0].exists());

        // A fresh Downloads screen now has nothing to list, and its empty button must lead to the
        // library.
        DownloadActivity none = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.btn_empty_music_lib) != null);
        none.findViewById(R.id.btn_empty_music_lib).performClick();
        next(none, OfflineMusicActivity.class);
    }
    static Dialog menu(Activity a, int pos) {
        // Opens the option sheet of row pos in rv_song_by_cat and returns it as the latest dialog.
        row(a, R.id.rv_song_by_cat, pos).findViewById(R.id.iv_off_songlist_option).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void deviceSongMenu() throws Exception {
        // Registers a launcher activity for the YouTube package so the YouTube menu option has an
        // app to open. "Main" only has to match the filter added below.
        ComponentName youtube = new ComponentName("com.google.android.youtube", "Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(youtube);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(youtube, launcher);
        OfflineMusicActivity lib = library();
        row(lib, R.id.rv_song_by_cat, 0).performClick();
        play(lib);

        menu(lib, 1).findViewById(R.id.tv_option_add_queue).performClick();
        // Tapping row 0 queued both device songs, and adding Second Song again makes 2 + 1 = 3 in
        // the queue and in the player.
        assertEquals(3, AppConfig.playQueue.size());
        assertEquals(3, PlayerService.getPlayer().getMediaItemCount());
        menu(lib, 0).findViewById(R.id.tv_option_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(lib).getNextStartedActivity().getAction());
        menu(lib, 0).findViewById(R.id.tv_option_youtube).performClick();
        // The YouTube intent must carry the song's title in its "query" extra.
        assertEquals("First Song", shadowOf(lib).getNextStartedActivity().getStringExtra("query"));

        menu(lib, 0).findViewById(R.id.tv_option_setas).performClick();
        // The ringtone and alarm rows are in the same set-as sheet, which stays the latest dialog
        // for both clicks.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_set_ring).performClick();
        assertEquals(lib.getString(R.string.ringtone_set), ShadowToast.getTextOfLatestToast());
        // the song's file reports no duration
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_set_alarm).performClick();
        assertEquals(lib.getString(R.string.alarm_set), ShadowToast.getTextOfLatestToast());

        // Deleting row 1, Second Song, must remove it from the provider and from the list.
        menu(lib, 1).findViewById(R.id.tv_option_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_logout).performClick();
        assertEquals(1, Media.songs.size());
        waitFor(() -> !shows(lib.findViewById(R.id.rv_song_by_cat), "Second Song"));
    }
    @Test
    public void songDeletedWhileSearchingStaysGoneWhenTheSearchIsCleared() {
        OfflineMusicActivity lib = library();
        View list = lib.findViewById(R.id.rv_song_by_cat);
        SearchView box = (SearchView) ((Toolbar) lib.findViewById(R.id.toolbar_offline)).getMenu().findItem(R.id.menu_search).getActionView();
        box.setIconified(false);
        // Filtering on "second" leaves Second Song at row 0, so menu(lib, 0) deletes it while the
        // search is on.
        box.setQuery("second", false);
        waitFor(() -> !shows(list, "First Song"));
        menu(lib, 0).findViewById(R.id.tv_option_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_logout).performClick();
        // Clearing the query must bring First Song back without the deleted song.
        box.setQuery("", false);
        waitFor(() -> shows(list, "First Song"));
        assertFalse(shows(list, "Second Song"));
    }

    @Test
    public void refusedAudioPermissionLeavesTheLibraryEmpty() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        OfflineMusicActivity lib = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        // With the permission denied, the activity must ask for READ_MEDIA_AUDIO during setup.
        ShadowActivity.PermissionsRequest asked = shadowOf(lib).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, asked.requestedPermissions[0]);
        // Feeding back a denial must show the error toast and leave the pager without an adapter.
        lib.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(lib.getString(R.string.err_cannot_use_features), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((ViewPager) lib.findViewById(R.id.container)).getAdapter());
    }
}
