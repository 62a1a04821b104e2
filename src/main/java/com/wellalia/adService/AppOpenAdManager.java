/*
 * Loads and shows one app-open ad through the network named by AppConfig.rewardAdNetwork, keeping
 * each network's ad object in its own field. loadAd starts a request only when none is running, no
 * ad is ready and adsPageUrl is empty. Each network's callback clears isLoading, and on success
 * also stamps loadTimeMillis. showAdThenCallback does one of two things: when nothing is ready it
 * runs the completion listener at once and tries a new load, otherwise it installs display
 * callbacks that drop the used ad, move a SplashActivity on to MainActivity, run the listener and
 * request the next ad.
 */
package com.wellalia.adService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.wellalia.interfaces.CompletionListener;
import com.wellalia.rabiulawal.MainActivity;
import com.wellalia.rabiulawal.SplashActivity;
import com.wellalia.utils.AdConsent;
import com.wellalia.utils.AppConfig;
import com.zenvovel.ads.AdError;

import java.util.Date;

public class AppOpenAdManager {

    /**
     * Set at construction and used only to build AdConsent checks; ad creation uses the context or
     * activity passed to each call.
     */
    Context context;

    /**
     * After dismissal or a display failure, a used ad is set to null, so isAdReady reports false
     * and loadAd may run again.
     */
    private AppOpenAd admobAppOpenAd = null;
    private com.zenvovel.ads.appopen.AppOpenAd zenvovelAppOpenAd = null;
    /**
     * True from the start of a request until that request's load callback fires, whether it
     * succeeds or fails. While true, loadAd starts no overlapping request.
     */
    private boolean isLoading = false;
    /**
     * Public so callers can tell whether a full-screen ad is up. It is set before each show call
     * and again in the display callback, and cleared on dismissal or failure.
     */
    public boolean isShowing = false;
    /**
     * Epoch millis of the last successful load. It is 0 before any load, which makes isAdFresh
     * false, because the difference is then the whole current time.
     */
    private long loadTimeMillis = 0L;
    StartAppAd startAppAd;

    private MaxAppOpenAd appLovinAppOpenAd;

    public AppOpenAdManager(Context context) {
        this.context = context;
    }

    /**
     * Empty completion listener, for callers that need no follow-up once the ad closes.
     */
    private static void doNothing() {
    }

    // An ad loaded more than four hours ago is treated as stale
    private boolean isAdFresh() {
        // Example: an ad loaded at 1,000,000 and checked at 15,000,000 gives a difference of
        // 14,000,000, which is under 14,400,000, so it is fresh. At 15,400,000 the difference is
        // exactly the limit and the ad is stale.
        long currentMillis = new Date().getTime();
        long diffMillis = currentMillis - loadTimeMillis;
        return diffMillis < 14400000;
    }

    /**
     * Only Zenvovel and AdMob are checked for age. StartApp and AppLovin rely on the SDK's own
     * ready state, and any other network name reports not ready.
     */
    public boolean isAdReady() {
        // Keys on rewardAdNetwork, the same setting loadAd and showAdThenCallback switch on, so
        // all three agree on which field is live.
        switch (AppConfig.rewardAdNetwork) {
            case "Zenvovel":
                return zenvovelAppOpenAd != null && zenvovelAppOpenAd.isAvailable() && isAdFresh();
            case "Admob":
                return admobAppOpenAd != null && isAdFresh();
            case "StartApp":
                return startAppAd != null && startAppAd.isReady();
            case "AppLovins MAX":
                return appLovinAppOpenAd != null && appLovinAppOpenAd.isReady();
            default:
                return false;
        }
    }

    /**
     * The context argument, not the field, goes to each SDK. The method only starts an
     * asynchronous request and returns before any ad arrives.
     */
    public void loadAd(Context context) {

        // isAppOpenAdShown is set once any app-open ad is displayed, so no further loads start after the
        // first shown ad.
        if (AppConfig.isAppOpenAdShown) return;

        // TextUtils.isEmpty treats null as empty, so a null adsPageUrl lets loading go ahead.
        if (isLoading || isAdReady() || !TextUtils.isEmpty(AppConfig.adsPageUrl)) {
            return;
        }

        // Set before the switch, so a second call made during the request returns at the check
        // above. Each network's success and failure callbacks set it back to false.
        isLoading = true;
        switch (AppConfig.rewardAdNetwork) {
            case "Zenvovel":
                // A new object replaces any earlier one. The loaded callback stores the same
                // instance again and records the time that isAdFresh measures.
                zenvovelAppOpenAd = new com.zenvovel.ads.appopen.AppOpenAd(context, AppConfig.appOpenAdId);
                zenvovelAppOpenAd.setListener(new com.zenvovel.ads.appopen.AppOpenAd.Listener() {
                    @Override
                    public void onAppOpenLoaded(com.zenvovel.ads.appopen.AppOpenAd appOpenAd) {
                        AppOpenAdManager.this.zenvovelAppOpenAd = appOpenAd;
                        AppOpenAdManager.this.isLoading = false;
                        AppOpenAdManager.this.loadTimeMillis = new Date().getTime();
                    }

                    @Override
                    public void onAppOpenShown(com.zenvovel.ads.appopen.AppOpenAd appOpenAd) {

                    }

                    @Override
                    public void onAppOpenClicked(com.zenvovel.ads.appopen.AppOpenAd appOpenAd) {

                    }

                    @Override
                    public void onAppOpenFailedToLoad(com.zenvovel.ads.appopen.AppOpenAd appOpenAd, AdError adError) {
                        AppOpenAdManager.this.isLoading = false;
                    }

                    @Override
                    public void onAppOpenDismissed(com.zenvovel.ads.appopen.AppOpenAd appOpenAd) {

                    }

                    @Override
                    public void onAppOpenImpression(com.zenvovel.ads.appopen.AppOpenAd appOpenAd) {

                    }

                    @Override
                    public void onAppOpenFailedToShow(com.zenvovel.ads.appopen.AppOpenAd appOpenAd, AdError adError) {

                    }
                });
                zenvovelAppOpenAd.loadAd();
                break;

            case "Admob":
            // Facebook shares the AdMob path: it loads through AppOpenAd with the same unit id and
            // stores the result in admobAppOpenAd.
            case "Facebook":
                AdRequest request = new AdRequest.Builder().build();
                AppOpenAd.load(context, AppConfig.appOpenAdId, request, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        AppOpenAdManager.this.admobAppOpenAd = appOpenAd;
                        AppOpenAdManager.this.isLoading = false;
                        AppOpenAdManager.this.loadTimeMillis = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        AppOpenAdManager.this.isLoading = false;
                    }
                });
                break;

            case "StartApp":

                // The object is assigned before loading, so isAdReady defers to startAppAd.isReady
                // from then on. The load time recorded below is not checked for this network.
                startAppAd = new StartAppAd(context);
                startAppAd.loadAd(new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        isLoading = false;
                        loadTimeMillis = new Date().getTime();
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        isLoading = false;
                    }
                });
                break;

            case "AppLovins MAX":
                // The object is kept from creation onward. Its readiness comes from the SDK, so
                // the stamped load time is not checked for this network.
                appLovinAppOpenAd = new MaxAppOpenAd(AppConfig.appOpenAdId, context);
                appLovinAppOpenAd.setListener(new MaxAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        isLoading = false;
                        loadTimeMillis = new Date().getTime();
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {

                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {

                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {

                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        isLoading = false;
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                    }
                });
                appLovinAppOpenAd.loadAd();
                break;
        }
    }

    /**
     * Shows the ad with no follow-up action once it closes.
     */
    public void showAppOpenAd(Activity activity) {
        showAdThenCallback(activity, AppOpenAdManager::doNothing);
    }

    /**
     * Returns without calling onAdDismissed while an ad is showing or adsPageUrl is non-empty, so
     * a caller waiting on the listener gets no signal in those cases.
     */
    public void showAdThenCallback(Activity activity, CompletionListener onAdDismissed) {
        if (isShowing || !TextUtils.isEmpty(AppConfig.adsPageUrl))
            return;

        // With no ready ad, the listener runs at once so the caller is not held up. A new load is
        // tried only if AdConsent allows ad requests.
        if (!isAdReady()) {
            onAdDismissed.onDone();
            AdConsent consent = new AdConsent(context);
            if (consent.canRequestAds()) {
                loadAd(activity);
            }
            return;
        }

        switch (AppConfig.rewardAdNetwork) {
            case "Zenvovel":
                // Replaces the listener set in loadAd, turning it from load handling to display
                // handling; the load callbacks are left empty here.
                zenvovelAppOpenAd.setListener(new com.zenvovel.ads.appopen.AppOpenAd.Listener() {
                    @Override
                    public void onAppOpenLoaded(com.zenvovel.ads.appopen.AppOpenAd appOpenAd) {

                    }

                    @Override
                    public void onAppOpenShown(com.zenvovel.ads.appopen.AppOpenAd appOpenAd) {
                        // From here on loadAd returns early, so no app-open ad loads again while
                        // isAppOpenAdShown stays true.
                        AppConfig.isAppOpenAdShown = true;
                        AppOpenAdManager.this.isShowing = true;
                    }

                    @Override
                    public void onAppOpenClicked(com.zenvovel.ads.appopen.AppOpenAd appOpenAd) {

                    }

                    @Override
                    public void onAppOpenFailedToLoad(com.zenvovel.ads.appopen.AppOpenAd appOpenAd, AdError adError) {

                    }

                    @Override
                    public void onAppOpenDismissed(com.zenvovel.ads.appopen.AppOpenAd appOpenAd) {
                        AppOpenAdManager.this.zenvovelAppOpenAd = null;
                        AppOpenAdManager.this.isShowing = false;
                        // When the ad was shown over the splash screen, dismissal starts
                        // MainActivity and closes the splash. CLEAR_TOP brings an existing
                        // MainActivity in the task forward and removes the activities above it.
                        if (activity instanceof SplashActivity) {
                            Intent mainIntent = new Intent(activity, MainActivity.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(mainIntent);
                            activity.finish();
                        }
                        // The listener runs only after any move away from the splash screen has
                        // been started.
                        onAdDismissed.onDone();
                        AdConsent consent = new AdConsent(context);
                        if (consent.canRequestAds()) {
                            loadAd(activity);
                        }
                    }

                    @Override
                    public void onAppOpenImpression(com.zenvovel.ads.appopen.AppOpenAd appOpenAd) {

                    }

                    @Override
                    public void onAppOpenFailedToShow(com.zenvovel.ads.appopen.AppOpenAd appOpenAd, AdError adError) {
                        // A display failure skips navigation, so a splash activity stays where it
                        // is and only the listener and the reload run.
                        AppOpenAdManager.this.zenvovelAppOpenAd = null;
                        AppOpenAdManager.this.isShowing = false;
                        onAdDismissed.onDone();
                        AdConsent consent = new AdConsent(context);
                        if (consent.canRequestAds()) {
                            loadAd(activity);
                        }
                    }
                });
                // Marked before showAd, so a repeat call made while the ad opens returns at the
                // isShowing check.
                AppOpenAdManager.this.isShowing = true;
                zenvovelAppOpenAd.showAd(activity);
                break;
            case "Admob":
                // Same sequence as Zenvovel: dismissal or failure nulls the ad, so isAdReady turns
                // false and a new load can start.
                admobAppOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        AppConfig.isAppOpenAdShown = true;
                        AppOpenAdManager.this.isShowing = true;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        AppOpenAdManager.this.admobAppOpenAd = null;
                        AppOpenAdManager.this.isShowing = false;
                        onAdDismissed.onDone();
                        AdConsent consent = new AdConsent(context);
                        if (consent.canRequestAds()) {
                            loadAd(activity);
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AppOpenAdManager.this.admobAppOpenAd = null;
                        AppOpenAdManager.this.isShowing = false;
                        if (activity instanceof SplashActivity) {
                            Intent mainIntent = new Intent(activity, MainActivity.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(mainIntent);
                            activity.finish();
                        }
                        onAdDismissed.onDone();
                        AdConsent consent = new AdConsent(context);
                        if (consent.canRequestAds()) {
                            loadAd(activity);
                        }
                    }
                });
                // Set before show for the same reason as the Zenvovel branch.
                AppOpenAdManager.this.isShowing = true;
                admobAppOpenAd.show(activity);
                break;
            case "AppLovins MAX":
                // The listener is swapped for display handling, and its load callbacks stay empty,
                // as in the Zenvovel branch.
                appLovinAppOpenAd.setListener(new MaxAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd ad) {

                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                        AppConfig.isAppOpenAdShown = true;
                        AppOpenAdManager.this.isShowing = true;
                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                        AppOpenAdManager.this.appLovinAppOpenAd = null;
                        AppOpenAdManager.this.isShowing = false;
                        if (activity instanceof SplashActivity) {
                            Intent mainIntent = new Intent(activity, MainActivity.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(mainIntent);
                            activity.finish();
                        }
                        onAdDismissed.onDone();
                        AdConsent consent = new AdConsent(context);
                        if (consent.canRequestAds()) {
                            loadAd(activity);
                        }
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {

                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {

                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        AppOpenAdManager.this.appLovinAppOpenAd = null;
                        AppOpenAdManager.this.isShowing = false;
                        onAdDismissed.onDone();
                        AdConsent consent = new AdConsent(context);
                        if (consent.canRequestAds()) {
                            loadAd(activity);
                        }
                    }
                });
                AppOpenAdManager.this.isShowing = true;
                // showAd takes no activity, because the MAX object was bound to the context given
                // when it was created.
                appLovinAppOpenAd.showAd();
                break;

            case "StartApp":
                // StartApp takes its display listener as an argument to showAd rather than through
                // a setter. Hiding the ad, or failing to display it, nulls startAppAd, so
                // isAdReady then returns false.
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        startAppAd = null;
                        isShowing = false;
                        if (activity instanceof SplashActivity) {
                            Intent mainIntent = new Intent(activity, MainActivity.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(mainIntent);
                            activity.finish();
                        }
                        onAdDismissed.onDone();
                        AdConsent consent = new AdConsent(context);
                        if (consent.canRequestAds()) {
                            loadAd(activity);
                        }
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                        AppConfig.isAppOpenAdShown = true;
                        isShowing = true;
                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        startAppAd = null;
                        isShowing = false;
                        onAdDismissed.onDone();
                        AdConsent consent = new AdConsent(context);
                        if (consent.canRequestAds()) {
                            loadAd(activity);
                        }
                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }
                });
                // Set after showAd is called, whereas the other networks set it before showing.
                isShowing = true;
                break;
        }
    }
}
