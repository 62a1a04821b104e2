/*
 * Drives SplashActivity through Robolectric against the test server and checks where the start
 * leads: Login on a first open, Main on later opens, LoggedDevices for a subscriber with too many
 * sessions, and the no-network, server-error, update and exit sheets. Each test first sets the
 * state Splash reads, such as PrefsStore flags, a recent in PlaylistDatabase, or the server's
 * sessions or settings. It then builds the activity and waits for the started intent or the latest
 * dialog. Server data and system properties a test changes are put back in a finally block,
 * because the server is shared with later tests.
 */
package com.wellalia.rabiulawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellalia.item.TrackItem;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.utils.PrefsStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The start: Splash asks app_details, stores the settings and routes on. */
public class StartTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PrefsStore prefs = new PrefsStore(context);

    @Test
    public void firstOpenStoresSettingsAndLandsOnLogin() {
        // Counted before Splash starts because the server keeps calls from earlier tests, so the
        // later check proves this Splash made exactly one more.
        int asked = server.api("app_details").size();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).peekNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(asked + 1, server.api("app_details").size());
        // The route alone shows nothing was stored, so this also reads a value from AppConfig
        // after Splash handled the app_details answer.
        assertEquals("com.wellalia.rabiulawal", AppConfig.appPackageName);
    }

    /** A later open: Splash goes straight to Main. */
    private MainActivity openMain() {
        // Clearing the first-open flag is what sends Splash to Main rather than Login, as the
        // first test shows with the flag left set.
        prefs.setFirstOpen(false);
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
    }

    @Test
    public void laterOpenShowsHomeAndSwitchesTabs() throws Exception {
        // Puts track 8 in the recents before Main opens, so home shows a Recently Songs row with
        // its title and the home request has an id to send.
        new PlaylistDatabase(context).insertRecent(new TrackItem("8", "Elin Sato", "", "", "Rooftop Rhymes", "", "", "0", "880", "140", false), true);
        MainActivity main = openMain();
        View screen = main.getWindow().getDecorView();
        waitFor(() -> shows(screen, "Recently Songs") && shows(screen, "Rooftop Rhymes") && shows(screen, "Fresh Pop"));
        ((RecyclerView) main.findViewById(R.id.rv_home)).scrollToPosition(3);
        // The scroll above lets the RecyclerView bind a lower row, where Top Songs is looked for.
        waitFor(() -> shows(screen, "Top Songs"));
        List<JSONObject> asked = server.api("home");
        // The last home request is the one this Main sent after the insert; its body lists the
        // recent ids, here only 8.
        assertEquals("8", asked.get(asked.size() - 1).getJSONObject("body").getString("songs_ids"));

        // The arrays line up by index: selecting tabs[i] must add a fragment tagged titles[i], set
        // the action bar title to titles[i] and show texts[i]. Home comes last, so the loop also
        // checks going back to the first tab.
        int[] tabs = {R.id.nav_bottom_latest, R.id.nav_bottom_profile, R.id.nav_bottom_setting, R.id.nav_bottom_home};
        String[] titles = {"Latest", "Profile", "Settings", "Home"};
        String[] texts = {"Pulse Remix", "Profile", "Settings", "Fresh Pop"};
        for (int i = 0; i < tabs.length; i++) {
            ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(tabs[i]);
            // Copied into locals because the lambda below can capture only effectively final
            // values, and i changes on each pass.
            String title = titles[i];
            String text = texts[i];
            waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(title) != null && shows(screen, text));
            assertEquals(title, main.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void subscriberOverDeviceLimitLandsOnLoggedDevices() throws Exception {
        // Three other sessions for the same user on the server are what make Splash report a
        // device limit for this tablet session.
        JSONArray sessions = server.user("demo@music.test").getJSONArray("sessions");
        for (int i = 0; i < 3; i++) {
            sessions.put(new JSONObject().put("user_session_name", "sess-1-phone" + i).put("device_name", "Phone " + i).put("user_device_date_time", "2025-01-06 10:00"));
        }
        try {
            prefs.setFirstOpen(false);
            // The session name here differs from the three added above, so the server sees this
            // device as one more.
            prefs.saveUserSession("1", "Demo User", "5550100", "demo@music.test", "", "sess-1-tablet", "", true, "demo1234", "Normal", false);
            prefs.setLoggedIn(true);
            prefs.setAutoLogin(true);
            prefs.saveSubscription(true, "3", "Premium", "39.99", "2099-01-01", 3, false, true);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            LoggedDevicesActivity devices = next(splash, LoggedDevicesActivity.class);
            // Besides routing, Splash records the limit in PrefsStore.
            assertTrue(prefs.isDeviceLimit());
            waitFor(() -> shows(devices.getWindow().getDecorView(), "Phone 0"));
        } finally {
            // Removes exactly the three sessions appended above, from the end, so the shared user
            // is restored even when an assertion fails.
            for (int i = 0; i < 3; i++) sessions.remove(sessions.length() - 1);
        }
    }

    private static String sheetTitle() {
        // getLatestDialog gives null before any dialog was shown, so callers read the title only
        // once a sheet is expected.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv1)).getText().toString();
    }

    @Test
    public void noNetworkAndServerErrorShowTheSheetAndRetryChecksAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored; with a null active network the sheet is already up
        // when setup returns, which is why no wait comes before the assert.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("No internet connection", sheetTitle());

        // The network is back but the base URL points at a closed port, so the retry's request
        // fails and the same sheet changes to the server error title.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        System.setProperty("app.baseUrl", "http://127.0.0.1:9/"); // the discard port: nothing listens there
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_logout).performClick();
            waitFor(() -> sheetTitle().equals("Server error, try again later"));
        } finally {
            // Restored in finally: an unreachable base URL left behind would break every later
            // test that talks to the server.
            System.setProperty("app.baseUrl", server.baseUrl());
        }
        int asked = server.api("app_details").size();
        // The same button now retries against the working server; one more app_details call and a
        // route to Login show the retry ran the whole check again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_logout).performClick();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(asked + 1, server.api("app_details").size());
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void olderAppGetsTheUpdateDialog() throws Exception {
        JSONObject settings = server.data().getJSONObject("settings");
        // Turning the update check on with version code 2 makes Splash show the Update dialog and
        // start no activity.
        settings.put("app_update_hide_show", true).put("app_update_version_code", "2");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Update", sheetTitle());
            assertEquals("A new version is available.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv2)).getText().toString());
            assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        } finally {
            // Puts back false and 1 so later tests take the normal route.
            settings.put("app_update_hide_show", false).put("app_update_version_code", "1");
        }
    }

    @Test
    public void backAtTheRootAsksBeforeLeaving() {
        MainActivity main = openMain();
        // At Main's root, back shows an exit sheet instead of finishing; the activity keeps
        // running until the sheet's button is clicked.
        main.onBackPressed();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", ((TextView) sheet.findViewById(R.id.tv2)).getText().toString());
        assertFalse(main.isFinishing());
        sheet.findViewById(R.id.btn_bottom_logout).performClick();
        assertTrue(main.isFinishing());
    }
}
