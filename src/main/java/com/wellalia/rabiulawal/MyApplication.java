/*
 * Sets up the app process at start: it keeps a static handle to itself, loads settings, fetches or
 * reuses ad configuration, starts analytics, push and ad SDKs, prepares the playlist database and
 * applies the saved night mode. Two lifecycles are watched together: per-activity callbacks record
 * which activity is in front, and the process start event uses that activity to show an app-open
 * ad when the app returns to the foreground. Both ad paths share one gate: app-open ads enabled in
 * AppConfig, and either no subscription or ads switched on. A tapped push notification stores its
 * routing data in AppConfig and restarts the task at the splash screen.
 */
package com.wellalia.rabiulawal;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;
import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationClickListener;
import com.wellalia.adService.AppOpenAdManager;
import com.wellalia.asyncTask.TokenFetchTask;
import com.wellalia.eventbus.MessageEvent;
import com.wellalia.interfaces.TripleStatusListener;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

import org.json.JSONObject;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver, INotificationClickListener {

    /**
     * Last activity started while no app-open ad was showing; it is the host passed to
     * showAppOpenAd.
     */
    private Activity currentActivity;
    /**
     * Set first thing in onCreate, since initAppsFlyer uses it as its context.
     */
    public static MyApplication instance;
    public PrefsStore preferences;
    public AppOpenAdManager adManager;

    /**
     * Uses the cached ad settings unless none are stored or the ad timer has expired, in which
     * case it fetches new ones through TokenFetchTask and the listener below handles the reply.
     */
    private void initAds() {
        String adsInfo = preferences.getAdsInfo();
        if (TextUtils.isEmpty(adsInfo) || preferences.isAdTimerExpired()) {
            TokenFetchTask tokenFetchTask = new TokenFetchTask(new TripleStatusListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(String adsType, String adMobId, String adBannerId) {
                    // An empty type from the fetch leaves the stored type and AppsFlyer untouched.
                    if (!TextUtils.isEmpty(adsType)) {
                        preferences.setAdsType(adsType);
                        initAppsFlyer(adsType);
                        // The event is posted only when the advertising ID is already available;
                        // otherwise nothing is sent from here.
                        if (AppConfig.isGaidFetched) {
                            EventBusHelper.getBus().post(new MessageEvent(adsType));
                        }
                    }
                }
            }, new SongActions(getApplicationContext()).buildRequest("https://musicapp.example/mos", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            tokenFetchTask.execute("https://musicapp.example/mos");
        } else {
            // Cached path: no request is made, and AppsFlyer starts straight from the stored type.
            String adsType = preferences.getAdsType();
            if (!TextUtils.isEmpty(adsType)) {
                initAppsFlyer(adsType);
            }
        }
    }

    /**
     * The stored ads type is passed as the key argument to AppsFlyer's init and start.
     */
    private void initAppsFlyer(String adsType) {
        AppsFlyerLib.getInstance().init(adsType, null, instance);
        AppsFlyerLib.getInstance().start(instance, adsType, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                // Read again after a successful start, replacing the earlier value.
                AppConfig.appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(instance);
            }

            @Override
            public void onError(int i, @NonNull String s) {

            }
        });
        // Read right away as well, so AppConfig.appsFlyerId holds a value even before the start
        // request answers or if it fails, since onError does nothing.
        AppConfig.appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(MyApplication.instance);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initAds, which reaches initAppsFlyer and uses instance as its context.
        instance = this;
        registerActivityLifecycleCallbacks(this);
        // Registers this object as a process-wide observer, so onStart below runs when the whole
        // app comes to the foreground rather than for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        preferences = new PrefsStore(this);
        AppConfig.appContext = getApplicationContext();
        initAds();
        adManager = new AppOpenAdManager(getApplicationContext());

        /*
        Firebase
         */
        FirebaseAnalytics.getInstance(getApplicationContext());

        /*
        OneSignal
         */
        OneSignal.initWithContext(this, getString(R.string.onesignal_app_id));
        OneSignal.getNotifications().addClickListener(this);

        /*
        Database
         */
        final PlaylistDatabase playlistDatabase = new PlaylistDatabase(getApplicationContext());
        // onCreate is called directly on the writable database, so its setup runs on every app
        // start, not only when the database file is first created.
        playlistDatabase.onCreate(playlistDatabase.getWritableDatabase());
        playlistDatabase.loadAbout();

        // Any value other than the three handled leaves AppCompat's default night mode unchanged.
        String nightMode = preferences.getNightMode();
        switch (nightMode) {
            case "off":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "system":
                //noinspection WrongConstant
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case "on":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
        }
        SongActions songActions = new SongActions(getApplicationContext());
        songActions.initAdSdks();
    }

    /**
     * A tapped push opens Splash, which routes to its target: additional data "type" (artist,
     * category, album or playlist), "id" and "name".
     */
    @Override
    public void onClick(@NonNull INotificationClickEvent event) {
        // A notification without additional data is treated as empty, so the lookups below fall
        // back to their defaults; a missing id becomes "0".
        JSONObject data = event.getNotification().getAdditionalData();
        if (data == null) data = new JSONObject();
        AppConfig.pushType = data.optString("type");
        AppConfig.pushId = data.optString("id", "0");
        AppConfig.pushName = data.optString("name");
        Intent intent = new Intent(this, SplashActivity.class);
        // Clearing the task discards any activities already open, so navigation begins again at
        // SplashActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("ispushnoti", true);
        intent.putExtra("isnoti", true);
        startActivity(intent);
    }

    /**
     * Uses the same gate as onStart, but only loads an ad and does not check isAppOpenAdShown.
     */
    public void showAdForActivity(Activity activity) {
        if (AppConfig.isAppOpenAdOn) {
            if (!preferences.isSubscribed() || preferences.isAdOn()) {
                adManager.loadAd(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // While an app-open ad is on screen, activities started then are not recorded, so
        // currentActivity keeps the one that was in front before the ad.
        if (!adManager.isShowing)
            currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        // Show the app-open ad when the app comes to the foreground
        if (AppConfig.isAppOpenAdOn) {
            // Once an app-open ad has been shown, none is shown here again, whatever the subscription state.
            if (!AppConfig.isAppOpenAdShown) {
                // Subscribers see the ad only if they have switched ads on; non-subscribers always
                // pass this check.
                if (!preferences.isSubscribed() || preferences.isAdOn()) {
                    adManager.showAppOpenAd(currentActivity);
                }
            }
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

}
