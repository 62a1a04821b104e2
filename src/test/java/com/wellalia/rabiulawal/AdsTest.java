/*
 * Checks each ad format under each network name: the ad appears where expected, and playing,
 * downloading and the splash still go on. The network is chosen in one of two ways: latest()
 * writes ads_name into the test server's app_details data, while other tests set AppConfig fields
 * directly. shows() sums per-SDK static counters and the server's impression hits, so a test can
 * compare one total before and after an action whatever network is active. reset() clears static
 * ad state before each test and restore() rebuilds the server's ads JSON afterwards, because tests
 * change both and the changes would otherwise carry over.
 */
package com.wellalia.rabiulawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.ump.UserMessagingPlatform;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.unity3d.ads.UnityAds;
import com.wellalia.adService.AdMobInterstitialLoader;
import com.wellalia.adService.AdMobRewardedLoader;
import com.wellalia.adService.ZenvovelInterstitialLoader;
import com.wellalia.adService.ZenvovelRewardedLoader;
import com.wellalia.utils.AdConsent;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.PrefsStore;
import com.zenvovel.ads.AdActivity;
import com.zenvovel.ads.banner.BannerAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Ads: the network named by app_details serves banners, interstitials, rewarded, app-open and native ads. */
public class AdsTest extends AppTest {

    /**
     * These names are compared with equals against the network the app applies, so they must match
     * exactly. The app-open test uses only four of them.
     */
    static final List<String> NETWORKS = Arrays.asList("Admob", "Facebook", "StartApp", "Zenvovel", "Unity Ads", "AppLovins MAX");
    /**
     * The server's ads JSON as text, taken before each test. Keeping it as a string means later
     * edits to the live object do not reach this copy.
     */
    String seedAds;

    @Before
    public void reset() throws Exception {
        seedAds = server.data().getJSONObject("ads").toString();
        // Forced load failures are switched off for every SDK, because a test that turns them on
        // would otherwise break ads in the tests after it.
        MobileAds.standInFailLoads = AppLovinSdk.standInFailLoads = StartAppSDK.standInFailLoads = UnityAds.standInFailLoads = false;
        // Only consentFormComesBeforeAds turns the consent requirement on.
        UserMessagingPlatform.standInRequireConsent = false;
        // Cached loaded ads are cleared so that a test never shows an ad loaded during the test
        // before it.
        AdMobInterstitialLoader.setInterstitialAd(null);
        AdMobRewardedLoader.setRewardedAd(null);
        // Restarts the interstitial counting that decides which tap shows an ad.
        AppConfig.adCount = 0;
        AppConfig.isAppOpenAdShown = false;
        AppConfig.playQueueSource = "";
    }

    @After
    public void restore() throws Exception {
        server.data().put("ads", new JSONObject(seedAds));
    }

    static JSONObject adsInfo() throws Exception {
        return server.data().getJSONObject("ads").getJSONObject("ads_info");
    }

    /** Shows of full-screen ads so far: the stand-ins' counts and the ad SDK's impressions on its server. */
    static int shows() {
        return MobileAds.standInShows + AppLovinSdk.standInShows + StartAppSDK.standInShows + UnityAds.standInShows
                + server.hits("track/impression").size();
    }

    /** Main after app_details names the network, with its Latest tab listing the first page of songs. */
    static RecyclerView latest(String network) throws Exception {
        // The count of app_details requests is taken before MainActivity is built, so the wait
        // below passes only after a new request. It also needs AppConfig.secondaryAdNetwork to
        // equal the name, which shows the response was applied.
        server.data().getJSONObject("ads").put("ads_name", network);
        int asked = server.api("app_details").size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> server.api("app_details").size() > asked && network.equals(AppConfig.secondaryAdNetwork));
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.nav_bottom_latest);
        // The Latest tab's list is created only after the tab is selected. idleFor(100) then runs
        // the looper long enough for the first page to reach the adapter.
        waitFor(() -> main.findViewById(R.id.rv_latest) != null && ((RecyclerView) main.findViewById(R.id.rv_latest)).getAdapter() != null);
        idleFor(100);
        return main.findViewById(R.id.rv_latest);
    }

    static void layout(View view) {
        // A fixed 1080 x 6000 px size makes the list lay out enough rows for the positions the
        // tests use (up to 5). Without a layout pass, findViewHolderForAdapterPosition returns
        // null.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 6000);
    }

    static void tapSong(RecyclerView list, int position) {
        layout(list);
        // Throws a NullPointerException if the row at this position was not laid out.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void idleFor(long ms) {
        // Advances Robolectric's main-looper clock by ms and runs the tasks due within that time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** True once the app started the service with this action (older starts are dropped). */
    static boolean started(String action) {
        // Each intent read here is removed from the queue, so the next call sees only services
        // started after this one. A match returns at once and leaves any later starts queued.
        for (Intent i = app().getNextStartedService(); i != null; i = app().getNextStartedService()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    /** Closes the ad SDK's full-screen ad that the activity started, once its creative has loaded. */
    static void closeZenvovelAd() {
        // Reading the started activities also empties that queue, and the assertion requires the
        // last one to be the SDK's AdActivity.
        Intent intent = lastStarted();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        Activity ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        WebView web = find(ad.getWindow().getDecorView(), WebView.class);
        // Calls the page-finished callback directly, because Robolectric's WebView loads nothing
        // by itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        waitFor(() -> true);
        // The first ImageButton in tree order is taken to be the ad's close control.
        find(ad.getWindow().getDecorView(), ImageButton.class).performClick();
        waitFor(() -> true);
    }

    /** The activity started last (null if none since the last call). */
    static Intent lastStarted() {
        Intent last = null;
        // Empties the queue and keeps only the last intent, so a later call starts from a clean
        // queue.
        for (Intent i = app().getNextStartedActivity(); i != null; i = app().getNextStartedActivity()) last = i;
        return last;
    }

    /**
     * Depth-first, parent before children, and the view itself counts. Returns null when nothing
     * in the subtree is of the type.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A stand-in banner reads "Ad"; the ad SDK's banner holds the creative it got from its server. */
    static boolean bannerShows(ViewGroup container) {
        BannerAd banner = find(container, BannerAd.class);
        // Either condition is enough, so one check covers every network.
        return shows(container, "Ad") || (banner != null && banner.getChildCount() > 0);
    }

    @Test
    public void bannerInTheScreensAdContainerForEachNetwork() {
        for (String network : NETWORKS) {
            // Both the banner and interstitial networks are set to the same name, and a fresh
            // DownloadActivity is built for each network.
            AppConfig.bannerAdNetwork = AppConfig.interstitialAdNetwork = network;
            AppConfig.bannerAdId = "zv-banner-1";
            DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
            LinearLayout container = screen.findViewById(R.id.ll_adView_base);
            waitFor(() -> bannerShows(container));
        }
        // At least one network's ad request must have reached the server carrying the configured
        // banner unit id.
        assertTrue(server.recorded("ad_request").toString().contains("zv-banner-1"));
    }

    @Test
    public void interstitialBeforeTheSongAtTheServersIntervalForEachNetwork() throws Exception {
        for (String network : NETWORKS) {
            RecyclerView list = latest(network);
            // This network's interstitial must be loaded before tapping, because its ad is an
            // activity the test builds and closes itself.
            if (network.equals("Zenvovel")) waitFor(() -> new ZenvovelInterstitialLoader(list.getContext()).getInterstitialAd().isAvailable());
            AppConfig.adCount = 0;
            int before = shows();
            // With adCount reset to 0, taps 0 and 1 must play without an ad. The first started()
            // call removes those plays from the queue, so the check after tap 2 sees only its own
            // play.
            tapSong(list, 0);
            tapSong(list, 1);
            waitFor(() -> true);
            assertEquals(network, before, shows());
            assertTrue(network, started(PlayerService.ACTION_PLAY));
            tapSong(list, 2);
            if (network.equals("Zenvovel")) closeZenvovelAd();
            // Exactly one more show after the third tap, and the song still starts after it.
            waitFor(() -> shows() == before + 1);
            assertTrue(network, started(PlayerService.ACTION_PLAY));
        }
    }

    @Test
    public void rewardedAdBeforeADownloadLetsItGoOnForEachNetwork() throws Exception {
        for (String network : NETWORKS) {
            RecyclerView list = latest(network);
            MainActivity main = (MainActivity) list.getContext();
            if (network.equals("Zenvovel")) waitFor(() -> new ZenvovelRewardedLoader(main).getRewardedAd().isAvailable());
            AppConfig.adCount = 0;
            tapSong(list, 0);
            // The count is taken after the first tap, so only the download can add a show.
            int before = shows();
            main.findViewById(R.id.ib_player_download).performClick();
            BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
            // The download button opens a bottom sheet, and its btn_bottom_logout button is what
            // goes on to the rewarded ad and the download start.
            sheet.findViewById(R.id.btn_bottom_logout).performClick();
            if (network.equals("Zenvovel")) closeZenvovelAd();
            waitFor(() -> shows() == before + 1);
            assertTrue(network, started("com.mydownload.action.START"));
        }
    }

    @Test
    public void appOpenAdOnSplashThenMainForEachNetwork() {
        PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());
        // A returning, auto-login user, so the splash's next screen is expected to be
        // MainActivity.
        prefs.setFirstOpen(false);
        prefs.setAutoLogin(true);
        for (String network : Arrays.asList("Admob", "StartApp", "Zenvovel", "AppLovins MAX")) {
            // The splash's app-open ad follows rewardAdNetwork here, so only that field changes
            // between loops.
            AppConfig.rewardAdNetwork = network;
            AppConfig.appOpenAdId = "zv-open-1";
            AppConfig.isAppOpenAdOn = true;
            AppConfig.isAppOpenAdShown = false;
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> ((MyApplication) splash.getApplication()).adManager.isAdReady());
            // Once the ad is ready, 1500 ms of looper time passes before the show flag is
            // expected.
            idleFor(1500);
            assertTrue(network, AppConfig.isAppOpenAdShown);
            if (network.equals("Zenvovel")) closeZenvovelAd();
            waitFor(() -> true);
            // Only MainActivity may be the last activity started, after the ad closes.
            assertEquals(MainActivity.class.getName(), lastStarted().getComponent().getClassName());
        }
    }

    @Test
    public void appOpenAdWhenTheAppComesToTheForeground() {
        AppConfig.rewardAdNetwork = "Admob";
        AppConfig.isAppOpenAdOn = true;
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(DownloadActivity.class).setup();
        app.onStart(ProcessLifecycleOwner.get());
        waitFor(() -> app.adManager.isAdReady());
        int before = shows();
        // The first onStart call is expected to have only made the ad ready; this second one must
        // add exactly one show.
        app.onStart(ProcessLifecycleOwner.get());
        waitFor(() -> shows() == before + 1);
        assertTrue(AppConfig.isAppOpenAdShown);
    }

    @Test
    public void nativeAdsInsideLongSongListsForEachNetwork() throws Exception {
        for (String network : NETWORKS) {
            RecyclerView list = latest(network);
            // Facebook and Unity Ads get no native rows, so their list keeps its 10 songs. The
            // other networks add two rows, giving 12.
            boolean served = !network.equals("Facebook") && !network.equals("Unity Ads");
            waitFor(() -> !served || list.getAdapter().getItemCount() == 12);
            layout(list);
            // Unserved networks may have no holder at position 5, so the row is null and only the
            // count is checked.
            View row = list.findViewHolderForAdapterPosition(5) == null ? null : list.findViewHolderForAdapterPosition(5).itemView;
            if (served) waitFor(() -> bannerShows((ViewGroup) row));
            else assertEquals(network, 10, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void consentFormComesBeforeAds() {
        UserMessagingPlatform.standInRequireConsent = true;
        AppConfig.bannerAdNetwork = "Admob";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While consent is still needed, Main's banner container stays empty. Only a screen
        // created after AdConsent allows requests is expected to show a banner.
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.ll_adView_base)).getChildCount());
        waitFor(() -> new AdConsent(main).canRequestAds());
        DownloadActivity next = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        waitFor(() -> bannerShows(next.findViewById(R.id.ll_adView_base)));
    }

    @Test
    public void subscriberWhosePlanHasNoAdsAndAdsSwitchedOffByTheServerShowNone() throws Exception {
        // The first pass covers the subscription case named in the test. The second ends the
        // subscription and sets every server on/off switch to "0".
        new PrefsStore(RuntimeEnvironment.getApplication()).saveSubscription(true, "2", "Standard", "12.99", "2099-01-01", 2, false, true);
        checkNoAds();
        new PrefsStore(RuntimeEnvironment.getApplication()).saveSubscription(false, "", "", "0", "", 0, true, false);
        for (String key : new String[]{"banner_on_off", "interstitial_on_off", "native_on_off", "open_ads_on_off", "reward_video_ads_on_off"}) {
            // These edits reach the app because latest() in checkNoAds fetches app_details again.
            adsInfo().put(key, "0");
        }
        // With native ads off, the first page has only its 10 song rows.
        assertEquals(10, checkNoAds());
    }

    /** Three songs played and one downloaded without an ad shown, and a screen without a banner; gives the first page's rows. */
    int checkNoAds() throws Exception {
        // The count is taken before MainActivity starts, so an ad shown at start-up also fails the
        // final check.
        int before = shows();
        RecyclerView list = latest("Admob");
        int rows = list.getAdapter().getItemCount();
        MainActivity main = (MainActivity) list.getContext();
        // Three plays pass the point where the interstitial test expects an ad.
        for (int i = 0; i < 3; i++) tapSong(list, i);
        main.findViewById(R.id.ib_player_download).performClick();
        waitFor(() -> true);
        assertTrue(started("com.mydownload.action.START"));
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        waitFor(() -> true);
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.ll_adView_base)).getChildCount());
        assertEquals(before, shows());
        return rows;
    }

    @Test
    public void adsThatFailToLoadLetTheSongPlayTheDownloadStartAndSplashGoOn() throws Exception {
        MobileAds.standInFailLoads = true;
        int before = shows();
        RecyclerView list = latest("Admob");
        MainActivity main = (MainActivity) list.getContext();
        // Starting at 2 makes the first tap the one that showed an ad in the interstitial test, so
        // that tap meets the failed load.
        AppConfig.adCount = 2;
        tapSong(list, 0);
        waitFor(() -> true);
        assertTrue(started(PlayerService.ACTION_PLAY));
        main.findViewById(R.id.ib_player_download).performClick();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_bottom_logout).performClick();
        waitFor(() -> true);
        assertTrue(started("com.mydownload.action.START"));

        PrefsStore prefs = new PrefsStore(main);
        prefs.setFirstOpen(false);
        prefs.setAutoLogin(true);
        // Empties the activity queue so that the next lastStarted() sees only what the splash
        // starts.
        lastStarted();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1500);
        assertEquals(MainActivity.class.getName(), lastStarted().getComponent().getClassName());
        // The failed loads added no shows at any of the three steps.
        assertEquals(before, shows());
    }
}
