/*
 * Exercises the ad SDK only through its public classes, ZenvovelSdk and the banner, interstitial,
 * rewarded and app-open ads, using Robolectric hosts and the test server. It checks load and show
 * callbacks, tracking hits, link clicks, consent upload, failure codes, banner refresh timing and
 * config caching. Every listener is a dynamic proxy that appends callback names to events and
 * second arguments to values, so a test can assert the exact order. Full-screen formats start an
 * AdActivity, which open() builds from the last started intent. Because Robolectric's WebView
 * never loads anything, the tests drive its client by hand. Server counts are read before acting,
 * so each test checks only its own requests.
 */
package com.zenvovel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.wellalia.rabiulawal.AppTest;
import com.zenvovel.ads.appopen.AppOpenAd;
import com.zenvovel.ads.banner.BannerAd;
import com.zenvovel.ads.interstitial.InterstitialAd;
import com.zenvovel.ads.rewarded.RewardedAd;
import com.zenvovel.ads.rewarded.models.Reward;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The ad SDK through its public API against the stand-in server: its formats, tracking, clicks, consent and rules. */
public class AdSdkTest extends AppTest {

    /** A TCF v2 string as a consent platform stores it: purposes 1-4 and 7, special features 1 and 2. */
    private static final String TCF = "CQKjTcAQKjTcAABABBENBkCsAPIAAAAAAAhoAAgAAgAA";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback names in call order, filled by the listener proxies; JUnit makes a new test
     * instance per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Second arguments of the callbacks that have one, in call order, such as the AdError of a
     * failure or the Reward of a completion.
     */
    private final List<Object> values = new ArrayList<>();

    @Test
    public void initialiseGetsConfigAndReportsTheInstall() {
        int configs = server.hits("sdk/config").size(), activity = server.recorded("activity").size();
        ZenvovelSdk.initialize(host(), "zv-app");
        assertTrue(ZenvovelSdk.isInitialized());
        // Waits for the install report; the assert after it expects the config fetch to have been
        // made by then as well.
        waitFor(() -> server.recorded("activity").size() > activity);
        assertEquals(configs + 1, server.hits("sdk/config").size());
    }

    @Test
    public void bannerLoadsAndShowsItsCreative() {
        Activity host = host();
        BannerAd banner = banner(host);
        banner.loadAd();
        waitFor(() -> events.contains("onBannerLoaded"));
        WebView web = find(banner, WebView.class);
        // Robolectric's WebView does not render, so the test reads back the HTML handed to
        // loadDataWithBaseURL and looks for the unit id and format in it.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Ad zv-banner-1 (BANNER)"));
        // Plays the page finishing, which the shadow never does by itself; the impression callback
        // is expected after it, second in the list.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertEquals(Arrays.asList("onBannerLoaded", "onBannerImpression"), events);
    }

    @Test
    public void interstitialLoadsShowsAndDismisses() {
        Activity host = host();
        InterstitialAd ad = new InterstitialAd(host, "zv-inter-1");
        ad.setListener(listener(InterstitialAd.Listener.class));
        ad.loadAd();
        waitFor(() -> events.contains("onInterstitialLoaded"));
        assertTrue(ad.isAvailable());
        ad.showAd();
        // Builds the activity the show started and finishes its page, after which Shown and
        // Impression are expected.
        AdActivity shown = open();
        // The first ImageButton found in the ad's view tree is taken as its close button.
        find(shown.getWindow().getDecorView(), android.widget.ImageButton.class).performClick();
        waitFor(() -> events.contains("onInterstitialDismissed"));
        assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialShown", "onInterstitialImpression",
                "onInterstitialDismissed"), events);
        assertTrue(shown.isFinishing());
        // A shown and dismissed ad is no longer available; another load is needed before the next
        // show.
        assertFalse(ad.isAvailable());
    }

    @Test
    public void rewardedAdGrantsItsReward() {
        RewardedAd ad = new RewardedAd(app, "zv-reward-1");
        ad.setListener(listener(RewardedAd.Listener.class));
        ad.loadAd();
        waitFor(() -> events.contains("onRewardedLoaded"));
        ad.showAd();
        // Closing with back still yields Completed before Dismissed in the asserted order.
        open().onBackPressed();
        waitFor(() -> events.contains("onRewardedDismissed"));
        assertEquals(Arrays.asList("onRewardedLoaded", "onRewardedShown", "onRewardedImpression",
                "onRewardedCompleted", "onRewardedDismissed"), events);
        // The Reward is the first entry because no earlier callback in this list passed a second
        // argument.
        Reward reward = (Reward) values.get(0);
        assertEquals("coins", reward.getLabel());
        assertEquals(10, reward.getAmount());
    }

    @Test
    public void appOpenAdShowsOverAnActivity() {
        Activity host = host();
        AppOpenAd ad = new AppOpenAd(app, "zv-open-1");
        ad.setListener(listener(AppOpenAd.Listener.class));
        ad.loadAd();
        waitFor(() -> events.contains("onAppOpenLoaded"));
        ad.showAd(host);
        // Shown from an activity, the ad must stay in that activity's task, so
        // FLAG_ACTIVITY_NEW_TASK has to be clear; peek leaves the intent queued for open() below.
        assertEquals(0, shadowOf(host).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        open().onBackPressed();
        waitFor(() -> events.contains("onAppOpenDismissed"));
        assertEquals(Arrays.asList("onAppOpenLoaded", "onAppOpenShown", "onAppOpenImpression", "onAppOpenDismissed"), events);
    }

    @Test
    public void consentCollectedIsSent() throws Exception {
        int before = server.recorded("consent").size();
        ZenvovelSdk.initialize(app, "zv-app");
        // Written after initialise, where IAB consent platforms store the string, so the test
        // shows the SDK picks up a later preference change and posts it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_TCString", TCF).commit();
        waitFor(() -> server.recorded("consent").size() > before);
        // get(before) is the first consent report made after this test started.
        JSONObject sent = server.recorded("consent").get(before);
        assertEquals("zv-app", sent.getString("assetKey"));
        assertEquals(TCF, sent.getJSONObject("consent").getString("iabString"));
        assertTrue(sent.getJSONObject("consent").getBoolean("hasConsent"));
    }

    @Test
    public void eachAdEventIsTrackedOnce() {
        InterstitialAd ad = new InterstitialAd(host(), "zv-inter-1");
        ad.setListener(listener(InterstitialAd.Listener.class));
        ad.loadAd();
        waitFor(() -> events.contains("onInterstitialLoaded"));
        // The id of the request just answered; tracking hits carry it in their ad query parameter.
        String id = lastRequestId();
        ad.showAd();
        AdActivity shown = open();
        WebView web = find(shown.getWindow().getDecorView(), WebView.class);
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        tap(web, link(web), true);
        // A second tap with a gesture must not add a second click hit, as the loop below requires
        // exactly one of each kind.
        tap(web, link(web), true);
        shown.onBackPressed();
        String[] kinds = {"impression", "view", "click", "close"};
        // Waits until every kind has at least one hit, then requires exactly one, so a duplicate
        // sent before the wait ended fails the test.
        waitFor(() -> Arrays.stream(kinds).allMatch(event -> tracked(event, id) > 0));
        for (String event : kinds) assertEquals(event, 1, tracked(event, id));
    }

    @Test
    public void clickOnCreativeOpensItsLink() {
        Activity host = host();
        BannerAd banner = banner(host);
        banner.loadAd();
        waitFor(() -> events.contains("onBannerLoaded"));
        WebView web = find(banner, WebView.class);
        String link = link(web);
        assertFalse("a navigation the user did not make stays in the creative", tap(web, link, false));
        // getNextStartedActivity removes the intent it returns, so the check after the real tap
        // sees only that tap's intent.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(tap(web, link, true));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(link), opened.getData());
        assertTrue(events.contains("onBannerClicked"));
    }

    @Test
    public void failedLoadsReachFailedToLoad() {
        InterstitialAd badRequest = new InterstitialAd(host(), null);
        badRequest.setListener(listener(InterstitialAd.Listener.class));
        badRequest.loadAd();
        waitFor(() -> events.contains("onInterstitialFailedToLoad"));
        // A null unit id is reported through FailedToLoad with this message, not thrown from the
        // constructor.
        assertEquals("adUnitId is required", ((AdError) values.get(0)).getMessage());

        InterstitialAd noFill = new InterstitialAd(host(), "zv-none");
        noFill.setListener(listener(InterstitialAd.Listener.class));
        noFill.loadAd();
        // values gains one entry per failure, so size 2 marks the second one, the NO_FILL answer
        // for zv-none.
        waitFor(() -> values.size() == 2);
        assertEquals(AdError.NO_FILL, ((AdError) values.get(1)).getCode());
        String id = lastRequestId();
        // The no-fill load is also tracked, once, as a fail event for its request id.
        waitFor(() -> tracked("fail", id) == 1);

        BannerAd banner = banner(host());
        banner.setAdUnitId("zv-none");
        banner.loadAd();
        waitFor(() -> events.contains("onBannerFailedToLoad"));
        // A banner that got no ad adds no WebView.
        assertNull(find(banner, WebView.class));
    }

    @Test
    @Config(shadows = FailingGeocoder.class)
    public void adLoadsWhenTheAddressOfTheDevicesLocationCannotBeLookedUp() {
        // Permission plus a last known GPS fix give the SDK a location to look up while it builds
        // the request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        InterstitialAd ad = new InterstitialAd(host(), "zv-inter-1");
        ad.setListener(listener(InterstitialAd.Listener.class));
        ad.loadAd();
        waitFor(() -> events.contains("onInterstitialLoaded"));
        // asked proves the address lookup was tried, so the ad loading shows a failed lookup does
        // not block it.
        assertTrue(FailingGeocoder.asked);
    }

    /** A geocoder whose lookup fails, as one does with no network: it reports an error to its listener. */
    @Implements(Geocoder.class)
    public static class FailingGeocoder {
        /**
         * Static because Robolectric creates the shadow object itself; the test reads the flag
         * through the class.
         */
        static boolean asked;

        @Implementation
        protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
            asked = true;
            listener.onError("no network");
        }
    }

    @Test
    public void showBeforeLoadFailsToShow() {
        Activity host = host();
        InterstitialAd interstitial = new InterstitialAd(host, "zv-inter-1");
        interstitial.setListener(listener(InterstitialAd.Listener.class));
        interstitial.showAd();
        RewardedAd rewarded = new RewardedAd(app, "zv-reward-1");
        rewarded.setListener(listener(RewardedAd.Listener.class));
        rewarded.showAd();
        AppOpenAd appOpen = new AppOpenAd(app, "zv-open-1");
        appOpen.setListener(listener(AppOpenAd.Listener.class));
        appOpen.showAd(host);
        // The events are asserted without waiting, so each format must report FailedToShow at once
        // when shown before loading.
        assertEquals(Arrays.asList("onInterstitialFailedToShow", "onRewardedFailedToShow", "onAppOpenFailedToShow"), events);
        for (Object error : values) assertEquals(AdError.NOT_READY, ((AdError) error).getCode());
        // No activity may start for an ad that is not ready.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void bannerRefreshesNoFasterThan15sElseOnTheServersTime() {
        BannerAd banner = banner(host());
        // 5 s is asked for; the test expects the banner to wait at least 15 s instead.
        banner.setAutoRefreshTime(5000L);
        // Robolectric's window manager never tells the window it is shown; tell it as the system would.
        ReflectionHelpers.callInstanceMethod(banner.getRootView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Lets the visibility change reach the banner before it loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int before = server.recorded("ad_request").size();
        banner.loadAd();
        waitFor(() -> events.contains("onBannerLoaded"));
        // At 14.9 s after the load no second request has gone out, so the 5 s setting was not
        // honoured.
        assertEquals(before + 1, requestsAfter(14_900));
        banner.setAutoRefreshTime(null);
        // The timer set at the load fires 100 ms later, at 15.0 s; the check also waits for that
        // refresh to load.
        waitFor(() -> requestsAfter(100) == before + 2 && Collections.frequency(events, "onBannerLoaded") == 2);
        // Without a time set, the next refresh follows the server's interval: nothing at 59.9 s
        // after the second load, a third request 100 ms later at 60 s.
        assertEquals(before + 2, requestsAfter(59_900));
        waitFor(() -> requestsAfter(100) == before + 3);
    }

    @Test
    public void configIsCachedForTwoHours() {
        int configs = server.hits("sdk/config").size();
        // Two initialisations in a row; the second finds a cached config, so only one fetch is
        // added.
        for (int i = 0; i < 2; i++) {
            int activity = server.recorded("activity").size();
            ZenvovelSdk.initialize(app, "zv-app");
            waitFor(() -> server.recorded("activity").size() > activity);
        }
        assertEquals(configs + 1, server.hits("sdk/config").size());
        // Backdating configTime by two hours in the SDK's own preferences makes the cache count as
        // expired, so the next initialise fetches again.
        app.getSharedPreferences("com.zenvovel.ads", 0).edit()
                .putLong("configTime", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2)).commit();
        int activity = server.recorded("activity").size();
        ZenvovelSdk.initialize(app, "zv-app");
        waitFor(() -> server.recorded("activity").size() > activity);
        assertEquals(configs + 2, server.hits("sdk/config").size());
    }

    // ---- helpers ----

    private static Activity host() {
        // A plain Activity taken to resumed state, used as the context or parent that ads need.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A banner of the banner unit, shown in the host's window, as the app adds it to its layout. */
    private BannerAd banner(Activity host) {
        BannerAd banner = new BannerAd(host);
        banner.setAdSize(AdSize.HEIGHT_50);
        banner.setAdUnitId("zv-banner-1");
        banner.setListener(listener(BannerAd.Listener.class));
        // As the content view, the banner is attached to the activity's window, which the refresh
        // test makes visible.
        host.setContentView(banner);
        return banner;
    }

    /** A listener that records the callbacks' names, and their second argument (error, reward). */
    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods such as equals, hashCode and toString run on the test itself, so they
            // are not recorded and never return null where a primitive is expected.
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            events.add(method.getName());
            // Only the second argument is kept; the tests cast it to AdError for failures and to
            // Reward for a completed rewarded ad.
            if (args.length > 1) values.add(args[1]);
            return null;
        });
    }

    /** The ad activity started last, created with its creative finished loading. */
    private AdActivity open() {
        // Takes the intent off the queue; the tests show it also holds activities started from a
        // host activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        waitFor(() -> true);
        return activity;
    }

    /** The page the creative's link asks to open. */
    private static String link(WebView web) {
        // Takes the first href in the creative's HTML; the assert fails the test when the creative
        // has no link.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(m.find());
        return m.group(1);
    }

    /** The WebView asks its client whether a navigation to the url leaves the creative; true when it does. */
    private static boolean tap(WebView web, String url, boolean gesture) {
        // A request built by hand because the WebView never navigates; hasGesture tells the client
        // whether a user tap caused the navigation.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // true means the client took the navigation over, which the click test shows as an
        // ACTION_VIEW intent for the link.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request);
    }

    private static String lastRequestId() {
        List<JSONObject> requests = server.recorded("ad_request");
        // The last recorded request is taken as the ad just loaded, which holds while no other
        // request goes out in between.
        return requests.get(requests.size() - 1).optString("requestId");
    }

    /** How often the tracking URL of the event was called for the ad. */
    private static long tracked(String event, String requestId) {
        // Counts hits on track/ plus the event whose ad query parameter equals the request id, so
        // hits from earlier tests are left out.
        return server.hits("track/" + event).stream()
                .filter(hit -> requestId.equals(hit.optJSONObject("query").optString("ad"))).count();
    }

    /** Ad requests the server has had once the main clock moved on by ms and started work settled. */
    private static int requestsAfter(long ms) {
        // Moves the main clock on by ms, firing timers due in that span, then gives background
        // threads 300 ms and runs what they posted back before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // An interruption fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return server.recorded("ad_request").size();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first through the view tree; returns the first match in child order, or null when
        // there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
