/*
 * Drives the app from a later, not first, open through its home screen, tabs, library catalogues,
 * search, song lists and player, checking what the screens show and which requests reached the
 * server through server.api. Each test starts with openMain or openMainScreen, which seed
 * PrefsStore, run SplashActivity and build MainActivity from the intent it started. Helpers click
 * rows, tabs, search boxes and view-all links, each ending in a waitFor so the paused main looper
 * runs the result. Started services only queue until runPlayer hands them to the single
 * PlayerService controller. Server data is shared by all tests, so each change is put back in
 * stopPlayer or a finally block.
 */
package com.wellalia.rabiulawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.MediaButtonIntentReceiver;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SleepTimerReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Browsing, search and the player, from a later open of the app. */
public class BrowseTest extends AppTest {

    /**
     * Static so the helpers share it; runPlayer creates it on the first queued start and
     * stopPlayer destroys it after each test.
     */
    static ServiceController<PlayerService> player;

    /** Browsing is not about ads: no interstitial between a tap and its song. */
    @Before
    public void noInterstitials() throws Exception {
        // The server data is shared across tests, so stopPlayer puts the flag back to "1"
        // afterwards.
        server.data().getJSONObject("ads").getJSONObject("ads_info").put("interstitial_on_off", "0");
    }

    @After
    public void stopPlayer() throws Exception {
        server.data().getJSONObject("ads").getJSONObject("ads_info").put("interstitial_on_off", "1");
        if (player != null) player.destroy();
        // Nulled after destroy so the next runPlayer builds a new service instead of reusing a
        // destroyed one.
        player = null;
        AppConfig.playQueue.clear();
        AppConfig.playQueueSource = "";
        AppConfig.adCount = 0;
    }

    static MainActivity openMain(boolean loggedIn) {
        return openMainScreen(loggedIn).get();
    }

    /** A later open, from Splash to home; the screen's controller, to turn it. */
    static ActivityController<MainActivity> openMainScreen(boolean loggedIn) {
        PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());
        // setFirstOpen(false) makes this a later open; the logged-in session below saves user id
        // "1", the id the favourites test looks up with server.favourites("1").
        prefs.setFirstOpen(false);
        if (loggedIn) {
            prefs.saveUserSession("1", "Demo User", "5550100", "demo@music.test", "", "sess-1", "", false, "demo1234", "Normal", false);
            prefs.setLoggedIn(true);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts MainActivity only after its background work; peek leaves the intent
        // queued for the get on the next line.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // MainActivity is built from the splash's own intent so it receives whatever extras the
        // splash put in.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // Home counts as loaded once the trending section shows.
        waitFor(() -> shows(root(main.get()), "Trending songs"));
        return main;
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static void tab(MainActivity main, int id) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(id);
        // One idle of the main looper lets the fragment switch that the selection posts run.
        waitFor(() -> true);
    }

    /** Clicks the row at pos of the shown list with this id. */
    static void tapRow(View root, int listId, int pos) {
        RecyclerView list = shown(root, listId);
        // scrollToPosition only requests a layout, so the holder exists after the looper runs it;
        // shown returns null for a hidden list, which fails here.
        list.scrollToPosition(pos);
        waitFor(() -> !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(pos) != null);
        View item = list.findViewHolderForAdapterPosition(pos).itemView;
        // getLeft and getTop are relative to the list, so this is the item's centre in the list's
        // coordinates: an item at left 0, top 200, 400 wide and 100 high is hit at (200, 250).
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap that goes through the list's
        // own touch handling to the row, as a finger would.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T shown(View root, int id) {
        // Unlike findViewById, this skips hidden subtrees, so with several fragments in the
        // activity it finds the id on the screen in view; it returns the first visible match in
        // depth-first order, or null.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() == id) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void search(MainActivity main, String query) {
        android.view.Menu menu = main.toolbar.getMenu();
        // The search view is the action view of the last item of the toolbar menu.
        SearchView view = (SearchView) menu.getItem(menu.size() - 1).getActionView();
        // true submits the query, as pressing enter would.
        view.setQuery(query, true);
        waitFor(() -> true);
    }

    /** Hands the services the app started to the one PlayerService. */
    static void runPlayer() {
        Intent intent;
        // Robolectric only queues started services; the loop drains the queue and hands every
        // intent, whatever its component, to the one PlayerService with start id 1.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (player == null) player = Robolectric.buildService(PlayerService.class).create();
            player.withIntent(intent).startCommand(0, 1);
        }
        waitFor(() -> true);
    }

    /** A later open, the Latest tab, and a tap on its first song. */
    static MainActivity playFirstLatest(boolean loggedIn) {
        MainActivity main = openMain(loggedIn);
        tab(main, R.id.nav_bottom_latest);
        // The Latest tab is loaded once its first song shows, so row 0 is that song.
        waitFor(() -> shows(root(main), "Pulse Remix"));
        tapRow(root(main), R.id.rv_latest, 0);
        return main;
    }

    static String playing() {
        return PlayerService.getCurrentSong().getTitle();
    }

    @Test
    public void homeShowsBannersTrendingSectionsAndViewAll() {
        MainActivity main = openMain(false);
        View root = root(main);
        assertTrue(shows(root, "Fresh Pop"));
        RecyclerView home = shown(root, R.id.rv_home);
        // Scrolling to the end binds the last sections; scrolling back to the top rebinds
        // trending, whose view-all link is clicked next.
        home.scrollToPosition(home.getAdapter().getItemCount() - 1);
        waitFor(() -> shows(root, "Moods"));
        home.scrollToPosition(0);
        waitFor(() -> shows(root, "Trending songs"));
        shown(root, R.id.tv_home_view_all).performClick();
        waitFor(() -> shows(root, "Pulse Remix"));
        tapRow(root, R.id.rv_song_by_cat, 1);
        runPlayer();
        // trend_all is the queue source the app records for songs played from the trending
        // view-all list.
        assertEquals("trend_all", AppConfig.playQueueSource);
    }

    @Test
    public void homeBannerOpensItsSongs() {
        MainActivity main = openMain(false);
        ViewGroup pager = shown(root(main), R.id.viewPager_home);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager's children include off-screen pages, so only the page showing that banner
            // is clicked.
            if (shows(pager.getChildAt(i), "Fresh Pop")) pager.getChildAt(i).performClick();
        }
        SongByCatActivity songs = next(main, SongByCatActivity.class);
        assertEquals("Fresh Pop", songs.getSupportActionBar().getTitle().toString());
        waitFor(() -> shows(root(songs), "Sunrise Reprise"));
        java.util.List<JSONObject> asked = server.api("home_slider_songs");
        // The last request for the slider's songs must carry slider id "1" in its body.
        assertEquals("1", asked.get(asked.size() - 1).optJSONObject("body").optString("slider_id"));
        tapRow(root(songs), R.id.rv_song_by_cat, 1);
        assertEquals("Paper Hearts", playing());
    }

    @Test
    public void latestPagesAndPlaysThroughThePlayer() {
        MainActivity main = openMain(false);
        tab(main, R.id.nav_bottom_latest);
        View root = root(main);
        waitFor(() -> shows(root, "Pulse Remix"));
        RecyclerView list = shown(root, R.id.rv_latest);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Two or more requests mean scrolling to the end asked for the next page.
        waitFor(() -> server.api("latest_songs").size() >= 2);
        tapRow(root, R.id.rv_latest, 0);
        assertEquals("Pulse Remix", playing());
        runPlayer();
        assertTrue(PlayerService.isPlaying());
        // the short tones play on by themselves: pause, then step
        main.findViewById(R.id.ib_player_play).performClick();
        runPlayer();
        assertTrue(!PlayerService.isPlaying());
        // at is the position after the pause; next and previous must each move it by exactly one.
        int at = AppConfig.playPosition;
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_mini_title)).getText().toString().equals(playing()));
        main.findViewById(R.id.ib_mini_next).performClick();
        runPlayer();
        assertEquals(at + 1, AppConfig.playPosition);
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_player_title)).getText().toString().equals(playing()));
        main.findViewById(R.id.ib_player_previous).performClick();
        runPlayer();
        assertEquals(at, AppConfig.playPosition);

        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // The receiver is called directly with a play/pause key-down, as a headset button sends
        // it; the service start it queues runs in runPlayer.
        new MediaButtonIntentReceiver().onReceive(main, button);
        runPlayer();
        assertTrue(PlayerService.isPlaying());

        main.findViewById(R.id.ib_player_queue).performClick();
        waitFor(() -> true);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // The click on the third queue row, position and id 2, sets playPosition at once, before
        // the service runs.
        assertEquals(2, AppConfig.playPosition);
        runPlayer();
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_mini_title)).getText().toString().equals(playing()));

        main.findViewById(R.id.ib_player_timer).performClick();
        waitFor(() -> true);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The first timer choice turns the sleep timer on in prefs; the receiver is then called as
        // the alarm would, and playback must stop.
        assertTrue(new PrefsStore(main).isSleepTimerOn());
        new SleepTimerReceiver().onReceive(main, new Intent());
        runPlayer();
        assertTrue(!PlayerService.isPlaying());

        android.widget.SeekBar bar = main.findViewById(R.id.sb_player);
        waitFor(() -> PlayerService.getPlayer().getDuration() > 0);
        bar.setProgress(50);
        // The listener is taken from the shadow and called by hand, since setProgress alone sends
        // no end-of-touch event.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        runPlayer();
        assertTrue(PlayerService.getPlayer().getCurrentPosition() >= PlayerService.getPlayer().getDuration() / 3);

        main.findViewById(R.id.ib_player_equalizer).performClick();
        // The equalizer is built from the intent the click started, so it opens as the app asked.
        ActivityController<EquilizerActivity> equalizer = Robolectric.buildActivity(EquilizerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertNotNull(equalizer.get().getSupportFragmentManager().findFragmentById(R.id.eqFrame));
        equalizer.destroy(); // closed before the player stops, as a user leaves it
    }

    @Test
    public void catalogueFromTheLibrarySheetOpensSongsOfAnArtist() {
        MainActivity main = openMain(false);
        main.findViewById(R.id.fab_home_library).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The artist option of the library sheet opens the artist catalogue over home.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_artist).performClick();
        View root = root(main);
        waitFor(() -> shows(root, "Aria Vale"));
        tapRow(root, R.id.rv_artist, 0);
        SongByCatActivity songs = next(main, SongByCatActivity.class);
        waitFor(() -> shows(root(songs), "Sunrise Avenue"));
        tapRow(root(songs), R.id.rv_song_by_cat, 0);
        assertEquals("Sunrise Avenue", playing());
    }

    @Test
    public void searchEverythingThenOneKindAndNoResults() {
        MainActivity main = openMain(false);
        View root = root(main);
        search(main, "zzzz");
        // A query with no match shows the general no-data message; the next search, with matches,
        // replaces it.
        waitFor(() -> shows(root, main.getString(R.string.err_no_data_found)));
        search(main, "pulse");
        waitFor(() -> shows(root, "Pulse Remix"));
        RecyclerView results = shown(root, R.id.rv_search);
        // The view-all of the first result section opens that section's full list.
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_home_view_all).performClick();
        waitFor(() -> shown(root, R.id.rv_song_by_cat) != null && shows(shown(root, R.id.rv_song_by_cat), "Pulse"));
        search(main, "zzzz");
        // Searching from that list shows the songs-only empty message, so the new search keeps to
        // the kind on screen.
        waitFor(() -> shows(root, main.getString(R.string.err_no_songs_found)));
    }

    @Test
    public void favouritesAndRecentlyPlayedOfTheUser() {
        MainActivity main = playFirstLatest(true);
        View root = root(main);
        main.findViewById(R.id.ib_player_fav).performClick();
        // The server must list song "25", the first latest song, among the favourites of user "1",
        // the session user.
        waitFor(() -> server.favourites("1").contains("25"));
        tab(main, R.id.nav_bottom_profile);
        main.findViewById(R.id.tv_prof_fav).performClick();
        waitFor(() -> shown(root, R.id.rv_latest) != null && shows(shown(root, R.id.rv_latest), "Pulse Remix"));
    }

    @Test
    public void playerRatesSharesReportsAndCountsAView() {
        MainActivity main = playFirstLatest(true);
        // Earlier hits are counted first, so only requests made after the tap are searched for the
        // song's id.
        int views = server.api("song_view").size();
        runPlayer();
        waitFor(() -> server.api("song_view").stream().skip(views).anyMatch(hit -> "25".equals(hit.optJSONObject("body").optString("post_id"))));
        main.findViewById(R.id.ib_player_rate).performClick();
        waitFor(() -> true);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the rating dialog must send exactly one rate request.
        waitFor(() -> server.api("song_rate").size() == 1);
        main.findViewById(R.id.ib_player_report).performClick();
        assertNotNull(next(main, ReportActivity.class));
        main.findViewById(R.id.ib_player_share).performClick();
        // Sharing goes through a chooser intent rather than a fixed target.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void offlineListShowsTheInternetPanelAndRetryLoads() {
        MainActivity main = openMain(false);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so the same one can be put back after null fakes being
        // offline.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tab(main, R.id.nav_bottom_latest);
        View root = root(main);
        waitFor(() -> shows(root, main.getString(R.string.err_internet_not_conn)));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Retrying once online must load the list the offline open could not.
        shown(root, R.id.btn_empty_try).performClick();
        waitFor(() -> shows(root, "Pulse Remix"));
    }

    /** Clicks "view all" of the section of the shown list that shows this text. */
    static void viewAll(View root, int listId, String text) {
        RecyclerView list = shown(root, listId);
        // The loop has no bound: a section that never shows fails only through waitFor's timeout,
        // as the holder past the last row stays null.
        for (int pos = 0; ; pos++) {
            // at is a copy of pos, because the lambdas can capture only effectively final locals.
            int at = pos;
            list.scrollToPosition(at);
            waitFor(() -> !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(at) != null);
            View item = list.findViewHolderForAdapterPosition(at).itemView;
            if (shows(item, text)) {
                item.findViewById(R.id.tv_home_view_all).performClick();
                waitFor(() -> true);
                return;
            }
        }
    }

    /** Opens a list, scrolls it to its end and waits for the second page of the endpoint. */
    static void pages(Runnable open, View root, int listId, String endpoint) {
        // Counts only requests whose query string asks for page 2, so first-page requests and
        // retries do not count.
        java.util.function.LongSupplier second = () -> server.api(endpoint).stream().filter(hit -> "2".equals(hit.optJSONObject("query").optString("page"))).count();
        // Counted before opening, so only page-2 requests made by this call make the wait succeed.
        long before = second.getAsLong();
        open.run();
        // The list can show before its adapter is set, and scrolling needs the adapter's item
        // count.
        waitFor(() -> shown(root, listId) != null && ((RecyclerView) shown(root, listId)).getAdapter() != null);
        RecyclerView list = shown(root, listId);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> second.getAsLong() > before);
    }

    /** Searches "pulse" from home and opens all the matching songs: two screens over home. */
    static void searchSongs(MainActivity main) {
        View root = root(main);
        search(main, "pulse");
        waitFor(() -> shows(root, "Pulse Remix"));
        ((RecyclerView) shown(root, R.id.rv_search)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_home_view_all).performClick();
        // Two back-stack entries: the search results and the songs list over home.
        waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 2);
    }

    static boolean upShown(MainActivity main) {
        // The flag is tested in the action bar's display-option bits, so other options set
        // alongside do not matter.
        return (main.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /** Back shows each screen below with its title, and the up arrow while a screen is left; turned with two open, the screen starts again from home. */
    @Test
    public void backStepsDownTheOpenScreensAndATurnStartsFromHome() {
        ActivityController<MainActivity> screen = openMainScreen(false);
        MainActivity main = screen.get();
        searchSongs(main);
        main.onBackPressed();
        // One idle lets the fragment pop and the title update run before they are checked.
        waitFor(() -> true);
        assertEquals(main.getString(R.string.search), main.getSupportActionBar().getTitle());
        assertTrue(upShown(main));
        main.onBackPressed();
        waitFor(() -> true);
        assertEquals(main.getString(R.string.home), main.getSupportActionBar().getTitle());
        assertTrue(!upShown(main));

        searchSongs(main);
        // recreate tears the activity down and builds it again as a rotation would; the new
        // activity must open home again, and one back there asks to exit instead of stepping down.
        MainActivity turned = screen.recreate().get();
        waitFor(() -> shows(root(turned), "Trending songs"));
        turned.onBackPressed();
        assertEquals("Are you sure you want to exit?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv2)).getText().toString());
    }

    static void back(MainActivity main) {
        // Pops one fragment straight off the back stack, without going through the activity's own
        // back handling.
        main.getSupportFragmentManager().popBackStack();
        waitFor(() -> true);
    }

    static void library(MainActivity main, int option) {
        main.findViewById(R.id.fab_home_library).performClick();
        waitFor(() -> true);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        waitFor(() -> true);
    }

    /** Types into the opened search box of this toolbar. */
    static void filter(androidx.appcompat.widget.Toolbar bar, String text) {
        android.view.MenuItem item = bar.getMenu().findItem(R.id.menu_search);
        // The action view must be expanded before typing; false sets the text without submitting,
        // so the list filters as the user types.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        waitFor(() -> true);
    }

    @Test
    public void homeViewAllOfEachKindOpensTheSectionCollection() {
        MainActivity main = openMain(false);
        View root = root(main);
        // Each row holds the section title, the id its request body must carry, and a name from
        // that collection.
        String[][] sections = {{"Top Songs", "1", "Rooftop Rhymes"}, {"Popular Artists", "3", "Kira Noor"}, {"New Albums", "5", "City Lines"},
                {"Genres", "7", "Electronic"}, {"Featured Playlists", "9", "Beach Days"}};
        for (String[] section : sections) {
            int before = server.api("home_collections").size();
            viewAll(root, R.id.rv_home, section[0]);
            waitFor(() -> server.api("home_collections").size() > before && shows(root, section[2]));
            // before is both the count and the index of the request this view-all made, so
            // get(before) reads its body.
            assertEquals(section[1], server.api("home_collections").get(before).optJSONObject("body").optString("id"));
            back(main);
        }
    }

    @Test
    public void libraryCataloguesPageAsTheyScroll() {
        MainActivity main = openMain(false);
        View root = root(main);
        // Albums and playlists share the rv_albums list; each must page from its own endpoint.
        pages(() -> library(main, R.id.tv_option_albums), root, R.id.rv_albums, "album");
        back(main);
        pages(() -> library(main, R.id.tv_option_playlist), root, R.id.rv_albums, "playlist");
        back(main);
        pages(() -> library(main, R.id.tv_option_cat), root, R.id.rv_cat, "category");
    }

    @Test
    public void songsOfAnAlbumAndOfAServerPlaylistFilterWithTheSearchBox() {
        MainActivity main = openMain(false);
        View root = root(main);
        library(main, R.id.tv_option_albums);
        waitFor(() -> shows(root, "Morning Light"));
        tapRow(root, R.id.rv_albums, 0);
        SongByCatActivity album = next(main, SongByCatActivity.class);
        waitFor(() -> shows(root(album), "Sunrise Avenue"));
        filter(album.toolbar, "paper");
        waitFor(() -> shows(root(album), "Paper Hearts") && !shows(root(album), "Sunrise Avenue"));
        back(main);
        library(main, R.id.tv_option_playlist);
        waitFor(() -> shows(root, "Morning Mix"));
        tapRow(root, R.id.rv_albums, 0);
        SongByServerPlaylistActivity playlist = next(main, SongByServerPlaylistActivity.class);
        waitFor(() -> shows(root(playlist), "Sunrise Avenue"));
        filter(playlist.toolbar, "roof");
        waitFor(() -> shows(root(playlist), "Rooftop Rhymes") && !shows(root(playlist), "Sunrise Avenue"));
        tapRow(root(playlist), R.id.rv_song_by_playlist, 0);
        assertEquals("Rooftop Rhymes", playing());
    }

    @Test
    public void searchOneKindPagesAsItScrolls() throws Exception {
        // A page size of 3 lets a few matches fill more than one page; the finally block restores
        // 10 for later tests.
        server.data().getJSONObject("settings").put("page_size", 3);
        try {
            MainActivity main = openMain(false);
            View root = root(main);
            search(main, "a");
            waitFor(() -> shows(root, "Aria Vale"));
            String[][] kinds = {{"Aria Vale", "artist"}, {"Late Train", "album"}, {"Jazz", "category"}, {"Late Night Jazz", "playlist"}};
            // In search, artists and categories share rv_artist, and albums and playlists share
            // rv_albums.
            int[] lists = {R.id.rv_artist, R.id.rv_albums, R.id.rv_artist, R.id.rv_albums};
            for (int i = 0; i < kinds.length; i++) {
                String kind = kinds[i][1];
                String text = kinds[i][0];
                pages(() -> viewAll(root, R.id.rv_search, text), root, lists[i], "search_single");
                // The last search_single request must name the kind whose view-all was opened.
                assertEquals(kind, server.api("search_single").get(server.api("search_single").size() - 1).optJSONObject("body").optString("search_type"));
                back(main);
            }
        } finally {
            server.data().getJSONObject("settings").put("page_size", 10);
        }
    }

    @Test
    public void recentlyPlayedOnHomeAndItsViewAll() {
        MainActivity main = playFirstLatest(false);
        View root = root(main);
        runPlayer();
        int recent = server.api("home_recently_songs").size();
        tab(main, R.id.nav_bottom_home);
        waitFor(() -> shows(root, "Recently Songs"));
        viewAll(root, R.id.rv_home, "Recently Songs");
        waitFor(() -> server.api("home_recently_songs").size() > recent);
        waitFor(() -> shown(root, R.id.rv_latest) != null && ((RecyclerView) shown(root, R.id.rv_latest)).getChildCount() > 0);
        // Exactly one more request: opening view all asked once and no more.
        assertEquals(recent + 1, server.api("home_recently_songs").size());
    }

    @Test
    public void downloadFromThePlayerWithRewardedAdsOff() throws Exception {
        JSONObject ads = server.data().getJSONObject("ads").getJSONObject("ads_info");
        // With rewarded ads off, the download button is expected to queue the download service at
        // once.
        ads.put("reward_video_ads_on_off", "0");
        try {
            MainActivity main = playFirstLatest(false);
            runPlayer();
            int downloads = server.api("song_download").size();
            String id = PlayerService.getCurrentSong().getId();
            main.findViewById(R.id.ib_player_download).performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // The download service is run by hand from the queued intent, since runPlayer would
            // hand it to PlayerService.
            Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            // Done when the local database marks the song downloaded and the server has counted
            // one more download.
            waitFor(() -> new com.wellalia.utils.PlaylistDatabase(main).isDownloaded(id) && server.api("song_download").size() == downloads + 1);
        } finally {
            ads.put("reward_video_ads_on_off", "1");
        }
    }

    @Test
    public void addToANewPlaylistFromThePlayer() {
        MainActivity main = playFirstLatest(false);
        main.findViewById(R.id.ib_player_add2playlist).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_create_playlist).performClick();
        android.app.Dialog create = ShadowDialog.getLatestDialog();
        ((TextView) create.findViewById(R.id.et_add_playlist)).setText("Gym");
        // The name typed in the create dialog is saved as a new playlist by its add button.
        create.findViewById(R.id.button_add_playlist).performClick();
        waitFor(() -> true);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        tapRow(sheet.getWindow().getDecorView(), R.id.rv_add_to_playlist, 0);
        // The dialog shown after adding lists playlists, and its first row must be the new "Gym",
        // as the toast names it.
        assertEquals(main.getString(R.string.song_add_to_playlist) + "Gym", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCatalogueThatFailedPagesOnOnceRetried() {
        MainActivity main = openMain(false);
        View root = root(main);
        int[][] lists = {{R.id.tv_option_albums, R.id.rv_albums}, {R.id.tv_option_cat, R.id.rv_cat}, {R.id.tv_option_artist, R.id.rv_artist}};
        String[] endpoints = {"album", "category", "artists"};
        for (int i = 0; i < lists.length; i++) {
            System.setProperty("app.baseUrl", "http://127.0.0.1:9/"); // the discard port: nothing listens there
            try {
                library(main, lists[i][0]);
                // With nothing answering at that address, the catalogue shows the server error
                // panel.
                waitFor(() -> shows(root, main.getString(R.string.err_server)));
            } finally {
                // Restored in finally, so a failed wait leaves no later test pointing at the
                // closed port.
                System.setProperty("app.baseUrl", server.baseUrl());
            }
            // Retrying against the live server must load the catalogue and then page on.
            pages(() -> shown(root, R.id.btn_empty_try).performClick(), root, lists[i][1], endpoints[i]);
            back(main);
        }
    }

    @Test
    public void aNewSearchDropsTheAnswerToTheOneBefore() {
        MainActivity main = openMain(false);
        View root = root(main);
        search(main, "a");
        waitFor(() -> shows(root, "Aria Vale"));
        String[] kinds = {"Sunrise Avenue", "Late Train", "Aria Vale", "Late Night Jazz"};
        int[] found = {R.id.rv_song_by_cat, R.id.rv_albums, R.id.rv_artist, R.id.rv_albums};
        int[] none = {R.string.err_no_songs_found, R.string.err_no_albums_found, R.string.err_no_artist_found, R.string.err_no_playlist_found};
        for (int i = 0; i < kinds.length; i++) {
            int list = found[i];
            viewAll(root, R.id.rv_search, kinds[i]);
            // the list, or the no-data panel once the search box held "zzzz"
            waitFor(() -> shown(root, list) != null || shown(root, R.id.btn_empty_try) != null);
            SearchView box = (SearchView) main.toolbar.getMenu().findItem(R.id.menu_search).getActionView();
            box.setQuery("a", true);
            // Two searches are submitted back to back; only the empty answer to the last may show,
            // so a later answer to "a" must be dropped.
            box.setQuery("zzzz", true);
            String nothing = main.getString(none[i]);
            waitFor(() -> shows(root, nothing));
            back(main);
        }
    }

    /** Drags the list up by a finger, as a user scrolls on at its end. */
    static void drag(RecyclerView list) {
        // The finger moves from three quarters down to one quarter, dragging the content up by
        // half the list's height: an 800 px list is dragged from y 600 to 200.
        float x = list.getWidth() / 2f, from = list.getHeight() * 3 / 4f, to = list.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
        waitFor(() -> true);
    }

    /**
     * Opens a list offline and retries it online; the connection drops again before its next page
     * and is back when the user drags the list on, which asks for that page.
     */
    static void asksAgainOnline(MainActivity main, Runnable open, int listId, String endpoint) {
        View root = root(main);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        open.run();
        waitFor(() -> shown(root, R.id.btn_empty_try) != null);
        shadowOf(cm).setActiveNetworkInfo(online);
        shown(root, R.id.btn_empty_try).performClick();
        // Dropped again right after the retry click, so the scroll to the end below finds no
        // connection for the next page.
        shadowOf(cm).setActiveNetworkInfo(null);
        waitFor(() -> shown(root, listId) != null && ((RecyclerView) shown(root, listId)).getAdapter() != null);
        RecyclerView list = shown(root, listId);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> true);
        // Counted after the offline scroll, so only the request made by the drag satisfies the
        // wait.
        int asked = server.api(endpoint).size();
        shadowOf(cm).setActiveNetworkInfo(online);
        // A drag, not another scrollToPosition, since the list already sits at its end and only a
        // new scroll gesture asks again.
        drag(list);
        waitFor(() -> server.api(endpoint).size() > asked);
    }

    @Test
    public void aPageMissedOfflineIsAskedForAgainOnline() throws Exception {
        MainActivity main = openMain(false);
        View root = root(main);
        server.data().getJSONObject("settings").put("page_size", 3);
        try {
            search(main, "a");
            waitFor(() -> shows(root, "Aria Vale"));
            String[] kinds = {"Sunrise Avenue", "Aria Vale", "Late Train", "Jazz"};
            int[] found = {R.id.rv_song_by_cat, R.id.rv_artist, R.id.rv_albums, R.id.rv_artist};
            for (int i = 0; i < kinds.length; i++) {
                String text = kinds[i];
                asksAgainOnline(main, () -> viewAll(root, R.id.rv_search, text), found[i], "search_single");
                back(main);
            }
            // A second back leaves the search results for home, where the library button is.
            back(main);
            int[][] library = {{R.id.tv_option_artist, R.id.rv_artist}, {R.id.tv_option_albums, R.id.rv_albums}, {R.id.tv_option_cat, R.id.rv_cat}};
            String[] catalogues = {"artists", "album", "category"};
            for (int i = 0; i < library.length; i++) {
                int option = library[i][0];
                asksAgainOnline(main, () -> library(main, option), library[i][1], catalogues[i]);
                back(main);
            }
            // The Latest tab is checked the same way, from its own endpoint.
            asksAgainOnline(main, () -> tab(main, R.id.nav_bottom_latest), R.id.rv_latest, "latest_songs");
        } finally {
            server.data().getJSONObject("settings").put("page_size", 10);
        }
    }

    /** Rows scrolled away come back holding another section of their kind: each shows and opens its own. */
    @Test
    public void recycledHomeRowsOpenTheItemsTheyShow() {
        MainActivity main = openMain(false);
        RecyclerView home = shown(root(main), R.id.rv_home);
        // Scrolling to the bottom recycles the rows, so the holders found below are rebound from
        // other sections.
        while (home.canScrollVertically(1)) {
            home.scrollBy(0, 100);
            waitFor(() -> true);
        }
        // Position 4 should hold the popular artists section and position 1 the trending one; the
        // asserts check both.
        home.scrollToPosition(4);
        waitFor(() -> home.findViewHolderForAdapterPosition(4) != null);
        View artists = home.findViewHolderForAdapterPosition(4).itemView;
        assertTrue(shows(artists, "Popular Artists"));
        String artist = ((TextView) artists.findViewById(R.id.tv_home_artist)).getText().toString();
        tapRow(artists, R.id.rv_home_cat, 0);
        // The artist name shown in the rebound row must be the name extra of the screen it
        // started.
        assertEquals(artist, shadowOf(main).getNextStartedActivity().getStringExtra("name"));
        home.scrollToPosition(0);
        waitFor(() -> home.findViewHolderForAdapterPosition(1) != null);
        View trending = home.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(shows(trending, "Trending songs"));
        String song = ((TextView) trending.findViewById(R.id.tv_home_song)).getText().toString();
        // Tapping a trending song's image must play the song that row shows.
        trending.findViewById(R.id.iv_recent).performClick();
        assertEquals(song, playing());
    }
}
