/*
 * Drives the app under Robolectric against the test server, from Splash through Login to Main,
 * then checks Settings, About, the pages, song suggestions, tapped pushes and the remote page.
 * Most tests begin with start(), then use tab() and click() to act on Main. Each action is
 * followed by waitFor, so queued work settles before the assertions. AppConfig statics,
 * PrefsStore, AppCompatDelegate and the server's data outlive a single test, so tests that change
 * them restore them in finally blocks or in the @After method. restartApp models a new launch by
 * rerunning MyApplication.onCreate over whatever the current run saved.
 */
package com.wellalia.rabiulawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.onesignal.OneSignal;
import com.onesignal.notifications.activities.NotificationOpenedActivity;
import com.onesignal.notifications.internal.display.impl.IntentGeneratorForAttachingToNotifications;
import com.onesignal.user.internal.PushSubscription;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.PrefsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

/** Settings tab, About and the pages, song suggestions, a tapped push and the remote page. */
public class PagesTest extends AppTest {

    /**
     * PrefsStore instances and permission grants both go through this application, so a grant on
     * its shadow is what every activity's permission check sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * start() sets this flag for every test that uses it, so it is cleared here to keep it from
     * carrying into the next test.
     */
    @After
    public void appOpenAdsAgain() {
        AppConfig.isAppOpenAdShown = false;
    }

    /** A new user's way in: Splash, Login (skip, or log in with the demo account), Main. */
    private ActivityController<MainActivity> start(boolean logIn) {
        AppConfig.isAppOpenAdShown = true; // "an app-open ad was shown already": none comes between the screens
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Splash starts Login asynchronously, so next() can only read the intent once one has been
        // queued.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        LoginActivity login = next(splash, LoginActivity.class);
        if (logIn) {
            ((TextView) login.findViewById(R.id.et_login_email)).setText("demo@music.test");
            ((TextView) login.findViewById(R.id.et_login_password)).setText("demo1234");
            login.findViewById(R.id.button_login).performClick();
        } else {
            login.findViewById(R.id.button_skip).performClick();
        }
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Main is built from the exact intent Login started, so any extras Login put on it reach
        // Main as they would on a device.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        // The Settings page list is drawn from AppConfig.pages, so tests that look for page rows
        // need this list filled first.
        waitFor(() -> !AppConfig.pages.isEmpty());
        return main;
    }

    /**
     * Selects the item as a tap on the bottom bar would, then runs the same settle step that
     * click() and restartApp() use before the activity is returned.
     */
    private static MainActivity tab(ActivityController<MainActivity> main, int item) {
        ((BottomNavigationView) main.get().findViewById(R.id.bottomNavigationView)).setSelectedItemId(item);
        waitFor(() -> true);
        return main.get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** The next start of the app: MyApplication.onCreate again, with what the last run saved. */
    private static void restartApp() {
        // Reuses the existing application instance, so statics and saved preferences from this run
        // remain; only what onCreate itself reads and sets is done again.
        MyApplication.instance.onCreate();
        waitFor(() -> true);
    }

    @Test
    public void themeChosenInSettingsIsAppliedOnNextStart() {
        try {
            MainActivity main = tab(start(false), R.id.nav_bottom_setting);
            click(main, R.id.ll_theme);
            // Picks the light option in the theme dialog and saves it; the asserts then require
            // both the stored value and the live default night mode to change.
            ShadowDialog.getLatestDialog().findViewById(R.id.rb_light_them).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_theme_save).performClick();
            waitFor(() -> true);
            assertEquals("off", new PrefsStore(app).getNightMode());
            assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

            // Moves away from MODE_NIGHT_NO before the restart, so the next assertion can only
            // pass if onCreate reads the saved "off" and applies it again.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            restartApp();
            assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        } finally {
            // back to the mode a fresh install starts in ("on"), so the next test's start recreates nothing
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            waitFor(() -> true);
        }
    }

    /** The push subscription's own opt-in (getOptedIn() also needs an FCM token, which only a device with Play services gets). */
    private static boolean optedIn() {
        // The cast exposes the subscription's model, whose flag reflects only the opt-in choice.
        return ((PushSubscription) OneSignal.getUser().getPushSubscription()).getModel().getOptedIn();
    }

    @Test
    public void notificationSwitchOptsOutAndInOfOneSignal() {
        MainActivity main = tab(start(false), R.id.nav_bottom_setting);
        SwitchCompat toggle = main.findViewById(R.id.switch_noti);
        // The switch starts on for a new user; each click is asserted with no settle step, so the
        // handler must update both PrefsStore and OneSignal inside the click itself.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(new PrefsStore(app).isNotificationOn());
        assertFalse(optedIn());
        toggle.performClick();
        assertTrue(new PrefsStore(app).isNotificationOn());
        assertTrue(optedIn());
    }

    @Test
    public void notificationPermissionIsAskedFromSettings() {
        ActivityController<MainActivity> controller = start(false);
        MainActivity main = tab(controller, R.id.nav_bottom_setting);
        // The permission hint stays visible while POST_NOTIFICATIONS is not granted.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_noti_permission).getVisibility());
        click(main, R.id.ll_noti_per);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The hint changes only after pause and resume, so Main repeats the permission check on
        // resume and not at the moment of the grant.
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.tv_noti_permission).getVisibility());
    }

    @Test
    public void rateShareAndMoreAppsSendTheirIntents() {
        MainActivity main = tab(start(false), R.id.nav_bottom_setting);
        // Drops intents queued during start(), so each getNextStartedActivity below returns the
        // intent of the click just made.
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.tv_rateapp);
        assertEquals("market://details?id=com.wellalia.rabiulawal", shadowOf(main).getNextStartedActivity().getDataString());
        click(main, R.id.tv_shareapp);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the app name followed by the store link built from the package name.
        assertEquals("Online Music - http://play.google.com/store/apps/details?id=com.wellalia.rabiulawal", share.getStringExtra(Intent.EXTRA_TEXT));
        click(main, R.id.tv_moreapp);
        assertEquals(main.getString(R.string.play_more_apps), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutShowsAppDetailsAndItsCacheOffline() {
        MainActivity main = tab(start(false), R.id.nav_bottom_setting);
        click(main, R.id.tv_about);
        AboutActivity about = next(main, AboutActivity.class);
        waitFor(() -> shows(about.getWindow().getDecorView(), "support@music.test"));
        assertTrue(shows(about.getWindow().getDecorView(), "Demo Music Ltd"));

        // A null active network makes the device offline, and clearing aboutInfo removes the
        // in-memory copy, so the new AboutActivity can only show details saved by the first,
        // online visit.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppConfig.aboutInfo = null;
        int asked = server.api("app_details").size();
        AboutActivity offline = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(shows(offline.getWindow().getDecorView(), "support@music.test"));
        // An unchanged app_details count proves that the offline screen sent no request.
        assertEquals(asked, server.api("app_details").size());
    }

    @Test
    public void pagesFromAppDetailsOpenInWebView() {
        MainActivity main = tab(start(false), R.id.nav_bottom_setting);
        // The rows come from the pages in the app details response; the Privacy Policy row is
        // found by its text and clicked.
        assertTrue(shows(main.findViewById(R.id.rv_pages), "Terms of Use"));
        ArrayList<View> rows = new ArrayList<>();
        main.findViewById(R.id.rv_pages).findViewsWithText(rows, "Privacy Policy", View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        WebViewActivity page = next(main, WebViewActivity.class);
        assertTrue(shows(page.findViewById(R.id.toolbar_pages), "Privacy Policy"));
        WebView web = page.findViewById(R.id.webView_pages);
        // The page content arrives as an HTML string passed to loadDataWithBaseURL, not as a URL
        // to fetch.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("We keep only what the app needs to run."));
    }

    @Test
    public void suggestionWithImageIsSentLoggedIn() throws Exception {
        // start(true) logs in, so the suggestion carries a user id and is sent rather than
        // redirected to Login.
        MainActivity main = tab(start(true), R.id.nav_bottom_profile);
        click(main, R.id.tv_prof_suggest_song);
        SuggestionActivity sugg = next(main, SuggestionActivity.class);
        ((TextView) sugg.findViewById(R.id.et_sugg_title)).setText("Night Drive");
        ((TextView) sugg.findViewById(R.id.et_sugg_desc)).setText("Please add the remix");
        // The permission is granted before the picker row is tapped, so the activity starts the
        // image picker instead of requesting the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        click(sugg, R.id.ll_sugg);
        File image = File.createTempFile("cover", ".png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The small .png file is returned as the picker's result, the same way a chosen gallery
        // image would arrive.
        shadowOf(sugg).receiveResult(shadowOf(sugg).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The count is taken before submit, so the new record is found at index sent regardless of
        // what earlier tests recorded.
        int sent = server.recorded("suggestion").size();
        click(sugg, R.id.button_sugg_submit);
        waitFor(() -> server.recorded("suggestion").size() > sent);
        JSONObject got = server.recorded("suggestion").get(sent);
        assertEquals("1", got.getString("user_id"));
        assertEquals("Night Drive", got.getString("title"));
        assertEquals("Please add the remix", got.getString("message"));
        // The server keeps only the uploaded file's name, so it must match the temp file's name.
        assertEquals(image.getName(), got.getString("image"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        // After the success dialog appears, the title field has been cleared for the next
        // suggestion.
        assertEquals("", ((TextView) sugg.findViewById(R.id.et_sugg_title)).getText().toString());
    }

    @Test
    public void suggestionRefusesEmptyFieldsAndSendsGuestsToLogin() {
        // Built directly with no login, so this runs as a guest.
        SuggestionActivity sugg = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        int sent = server.recorded("suggestion").size();
        // Each submit stops at the first missing field, in the order title, description, image,
        // and shows that field's toast.
        click(sugg, R.id.button_sugg_submit);
        assertEquals(sugg.getString(R.string.enter_song_title), ShadowToast.getTextOfLatestToast());
        ((TextView) sugg.findViewById(R.id.et_sugg_title)).setText("Night Drive");
        click(sugg, R.id.button_sugg_submit);
        assertEquals(sugg.getString(R.string.enter_song_desc), ShadowToast.getTextOfLatestToast());
        ((TextView) sugg.findViewById(R.id.et_sugg_desc)).setText("Please add the remix");
        click(sugg, R.id.button_sugg_submit);
        assertEquals(sugg.getString(R.string.select_song_image), ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        click(sugg, R.id.ll_sugg);
        shadowOf(sugg).receiveResult(shadowOf(sugg).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/tmp/cover.png"))));
        click(sugg, R.id.button_sugg_submit);
        // With every field filled, a guest is sent to Login with from "app", and the unchanged
        // count proves that nothing was posted.
        Intent login = shadowOf(sugg).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("app", login.getStringExtra("from"));
        assertEquals(sent, server.recorded("suggestion").size());
    }

    /**
     * Taps a OneSignal push whose additional data is this: OneSignal's notification-opened activity
     * gets the intent OneSignal attaches to the notification it shows, and OneSignal calls the
     * app's click listener, which starts Splash. Returns that Splash, opened.
     */
    private SplashActivity tapPush(JSONObject data) throws Exception {
        // The "custom" value is a JSON string, not an object; it holds a fresh random id under "i"
        // for each call and the given data under "a".
        JSONObject push = new JSONObject().put("alert", "New songs")
                .put("custom", new JSONObject().put("i", UUID.randomUUID().toString()).put("a", data).toString());
        // This is the same base intent OneSignal attaches to a shown notification, with the
        // payload carried in the "onesignalData" extra.
        Intent tap = new IntentGeneratorForAttachingToNotifications(app).getNewBaseIntent(1).putExtra("onesignalData", push.toString());
        Robolectric.buildActivity(NotificationOpenedActivity.class, tap).create();
        // The click listener starts Splash through the application context, so the intent is
        // queued on the application's shadow rather than on an activity's.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // Splash receives the click's intent unchanged, including whatever extras the listener put
        // on it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    @Test
    public void pushTapOpensItsTargetAndBackReturnsToMain() throws Exception {
        // The app goes through a normal start first, so the push arrives after the first launch
        // has loaded its data.
        start(false);
        SplashActivity splash = tapPush(new JSONObject().put("type", "artist").put("id", "1").put("name", "Aria Vale"));
        SongByCatActivity artist = next(splash, SongByCatActivity.class);
        assertEquals("1", artist.getIntent().getStringExtra("id"));
        assertEquals("Aria Vale", artist.getSupportActionBar().getTitle().toString());
        // A screen opened from a push returns to Main on back, by starting it, since Main was
        // never below it in this task.
        artist.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(artist).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushTapForPlaylistOrWithoutTarget() throws Exception {
        start(false);
        SongByServerPlaylistActivity playlist = next(tapPush(new JSONObject().put("type", "playlist").put("id", "1").put("name", "Morning Mix")),
                SongByServerPlaylistActivity.class);
        // A playlist push opens the playlist screen with isPush set to true.
        assertTrue(playlist.getIntent().getBooleanExtra("isPush", false));
        // Data with no type falls back to Main.
        next(tapPush(new JSONObject()), MainActivity.class);
    }

    /** Lets /mos answer with a page (and a dev key) until the end of the test. */
    private static String servePage() throws Exception {
        // The page lives under the test server's own base URL, so the WebView loads a URL the
        // server knows.
        String page = server.baseUrl() + "landing/offer";
        server.data().getJSONObject("mos").put("qouz", page).put("oi", "dev-key");
        return page;
    }

    private static void servePageNoMore() throws Exception {
        // Resets the server's "mos" values and AppConfig's two URL fields, so later restarts in
        // other tests neither fetch nor open the page.
        server.data().getJSONObject("mos").put("qouz", "").put("oi", "");
        AppConfig.adsInfoUrl = "";
        AppConfig.adsPageUrl = "";
    }

    private static void assertOpensPage(Activity from, String page) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        WebViewActivity web = next(from, WebViewActivity.class);
        Uri url = Uri.parse(web.getIntent().getStringExtra("url"));
        // The page URL gets a query string appended, so it must begin with the page followed by
        // "?".
        assertTrue(url.toString().startsWith(page + "?"));
        assertEquals(AppConfig.appsFlyerId, url.getQueryParameter("fixed.appsflyer_id"));
        // getQueryParameter decodes one level, so reading back a literal "%20" means the built URL
        // holds the join already percent-encoded once more.
        assertEquals(android.os.Build.MANUFACTURER + "%20" + android.os.Build.BRAND, url.getQueryParameter("fixed.deviceModel"));
        assertEquals(AppConfig.advertisingId, url.getQueryParameter("fixed.gaid"));
        // A hidden toolbar makes the page full screen, and the WebView loads that same URL
        // directly.
        assertEquals(View.GONE, web.findViewById(R.id.toolbar_pages).getVisibility());
        assertEquals(url.toString(), shadowOf((WebView) web.findViewById(R.id.webView_pages)).getLastLoadedUrl());
    }

    @Test
    public void remotePageOpensFullScreenFromSplash() throws Exception {
        try {
            String page = servePage();
            // onCreate asks /mos during the restart, and the answer is what makes Splash open the
            // page.
            restartApp();
            // the page is saved in the background, AppsFlyer's id only once the answer is delivered
            waitFor(() -> !new PrefsStore(app).getAdsInfo().isEmpty() && !AppConfig.appsFlyerId.isEmpty());
            // This Splash is built only after the page and the AppsFlyer id are both stored, so it
            // opens the page instead of going on to Login.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertOpensPage(splash, page);
        } finally {
            servePageNoMore();
        }
    }

    @Test
    public void remotePageFromLoginAndMainAndAskedAgainAfterSixteenHours() throws Exception {
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            // Login is already open when the page starts being served, so the later check shows
            // that the page reaches an open Login as well as a new Main.
            LoginActivity login = next(splash, LoginActivity.class);
            String page = servePage();
            restartApp();
            assertOpensPage(login, page);
            assertOpensPage(Robolectric.buildActivity(MainActivity.class).setup().get(), page);

            PrefsStore prefs = new PrefsStore(app);
            // The timer stores the time of the last /mos fetch; it is moved back to test the
            // refetch rule.
            long fetched = prefs.getTimerAdTime();
            int asked = server.hits("mos").size();
            // Moving it back 15 hours (54,000,000 ms) keeps it under sixteen hours old, so this
            // restart must not ask again.
            prefs.setTimerAdTime(fetched - 15 * 3600000L);
            restartApp();
            // Moving it back 17 hours (61,200,000 ms) passes sixteen hours, so this restart
            // fetches again and sets the timer to the new fetch time, which is at least fetched.
            prefs.setTimerAdTime(fetched - 17 * 3600000L);
            restartApp();
            waitFor(() -> prefs.getTimerAdTime() >= fetched);
            // Exactly one more hit across both restarts proves that only the 17-hour case asked.
            assertEquals(asked + 1, server.hits("mos").size());
        } finally {
            servePageNoMore();
        }
    }
}
