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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Browsing, search and the player, from a later open of the app. */
public class BrowseTest extends AppTest {

    static ServiceController<PlayerService> player;

    /** Browsing is not about ads: no interstitial between a tap and its song. */
    @Before
    public void noInterstitials() throws Exception {
        server.data().getJSONObject("ads").getJSONObject("ads_info").put("interstitial_on_off", "0");
    }

    @After
    public void stopPlayer() throws Exception {
        server.data().getJSONObject("ads").getJSONObject("ads_info").put("interstitial_on_off", "1");
        if (player != null) player.destroy();
        player = null;
        AppConfig.cachedAds.clear();
        AppConfig.accountId = "";
    }

    static MainActivity openMain(boolean loggedIn) {
        PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());
        prefs.setFirstOpen(false);
        if (loggedIn) {
            prefs.saveUserSession("1", "Demo User", "5550100", "demo@music.test", "", "sess-1", "", false, "demo1234", "Normal", false);
            prefs.setLoggedIn(true);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = next(splash, MainActivity.class);
        waitFor(() -> shows(root(main), "Trending songs"));
        return main;
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static void tab(MainActivity main, int id) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(id);
        waitFor(() -> true);
    }

    /** Clicks the row at pos of the shown list with this id. */
    static void tapRow(View root, int listId, int pos) {
        RecyclerView list = shown(root, listId);
        list.scrollToPosition(pos);
        waitFor(() -> !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(pos) != null);
        View item = list.findViewHolderForAdapterPosition(pos).itemView;
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T shown(View root, int id) {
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
        SearchView view = (SearchView) menu.getItem(menu.size() - 1).getActionView();
        view.setQuery(query, true);
        waitFor(() -> true);
    }

    /** Hands the services the app started to the one PlayerService. */
    static void runPlayer() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (player == null) player = Robolectric.buildService(PlayerService.class).create();
            player.withIntent(intent).startCommand(0, 1);
        }
        waitFor(() -> true);
    }

    static String playing() {
        return PlayerService.getCurrentSong().getDuration();
    }

    @Test
    public void homeShowsBannersTrendingSectionsAndViewAll() {
        MainActivity main = openMain(false);
        View root = root(main);
        assertTrue(shows(root, "Fresh Pop"));
        RecyclerView home = shown(root, R.id.rv_home);
        home.scrollToPosition(home.getAdapter().getItemCount() - 1);
        waitFor(() -> shows(root, "Moods"));
        home.scrollToPosition(0);
        waitFor(() -> shows(root, "Trending songs"));
        shown(root, R.id.tv_home_view_all).performClick();
        waitFor(() -> shows(root, "Pulse Remix"));
        tapRow(root, R.id.rv_song_by_cat, 1);
        runPlayer();
        assertEquals("trend_all", AppConfig.accountId);
    }

    @Test
    public void latestPagesAndPlaysThroughThePlayer() {
        MainActivity main = openMain(false);
        tab(main, R.id.nav_bottom_latest);
        View root = root(main);
        waitFor(() -> shows(root, "Pulse Remix"));
        RecyclerView list = shown(root, R.id.rv_latest);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> server.api("latest_songs").size() >= 2);
        tapRow(root, R.id.rv_latest, 0);
        assertEquals("Pulse Remix", playing());
        runPlayer();
        assertTrue(PlayerService.isPlaying());
        // the short tones play on by themselves: pause, then step
        main.findViewById(R.id.ib_player_play).performClick();
        runPlayer();
        assertTrue(!PlayerService.isPlaying());
        int at = AppConfig.adRetryCount;
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_mini_title)).getText().toString().equals(playing()));
        main.findViewById(R.id.ib_mini_next).performClick();
        runPlayer();
        assertEquals(at + 1, AppConfig.adRetryCount);
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_player_title)).getText().toString().equals(playing()));
        main.findViewById(R.id.ib_player_previous).performClick();
        runPlayer();
        assertEquals(at, AppConfig.adRetryCount);

        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        new MediaButtonIntentReceiver().onReceive(main, button);
        runPlayer();
        assertTrue(PlayerService.isPlaying());

        main.findViewById(R.id.ib_player_queue).performClick();
        waitFor(() -> true);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(2, AppConfig.adRetryCount);
        runPlayer();
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_mini_title)).getText().toString().equals(playing()));

        main.findViewById(R.id.ib_player_timer).performClick();
        waitFor(() -> true);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(new PrefsStore(main).isSleepTimerOn());
        new SleepTimerReceiver().onReceive(main, new Intent());
        runPlayer();
        assertTrue(!PlayerService.isPlaying());

        main.findViewById(R.id.ib_player_equalizer).performClick();
        assertEquals(EquilizerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void catalogueFromTheLibrarySheetOpensSongsOfAnArtist() {
        MainActivity main = openMain(false);
        main.findViewById(R.id.fab_home_library).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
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
        search(main, "pulse");
        waitFor(() -> shows(root, "Pulse Remix"));
        RecyclerView results = shown(root, R.id.rv_search);
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_home_view_all).performClick();
        waitFor(() -> shown(root, R.id.rv_song_by_cat) != null && shows(shown(root, R.id.rv_song_by_cat), "Pulse"));
        search(main, "zzzz");
        waitFor(() -> shows(root, main.getString(R.string.err_no_songs_found)));
    }

    @Test
    public void favouritesAndRecentlyPlayedOfTheUser() {
        MainActivity main = openMain(true);
        tab(main, R.id.nav_bottom_latest);
        View root = root(main);
        waitFor(() -> shows(root, "Pulse Remix"));
        tapRow(root, R.id.rv_latest, 0);
        main.findViewById(R.id.ib_player_fav).performClick();
        waitFor(() -> server.favourites("1").contains("25"));
        tab(main, R.id.nav_bottom_profile);
        main.findViewById(R.id.tv_prof_fav).performClick();
        waitFor(() -> shown(root, R.id.rv_latest) != null && shows(shown(root, R.id.rv_latest), "Pulse Remix"));
    }

    @Test
    public void playerRatesSharesReportsAndCountsAView() {
        MainActivity main = openMain(true);
        tab(main, R.id.nav_bottom_latest);
        View root = root(main);
        waitFor(() -> shows(root, "Pulse Remix"));
        tapRow(root, R.id.rv_latest, 0);
        main.findViewById(R.id.ib_player_rate).performClick();
        waitFor(() -> true);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.api("song_rate").size() == 1);
        main.findViewById(R.id.ib_player_report).performClick();
        assertNotNull(next(main, ReportActivity.class));
        main.findViewById(R.id.ib_player_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void offlineListShowsTheInternetPanelAndRetryLoads() {
        MainActivity main = openMain(false);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tab(main, R.id.nav_bottom_latest);
        View root = root(main);
        waitFor(() -> shows(root, main.getString(R.string.err_internet_not_conn)));
        shadowOf(cm).setActiveNetworkInfo(online);
        shown(root, R.id.btn_empty_try).performClick();
        waitFor(() -> shows(root, "Pulse Remix"));
    }
}
