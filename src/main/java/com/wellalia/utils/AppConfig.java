/*
 * Process-wide static state shared by the app: ad switches, ad unit ids and network names,
 * remote-config strings, play-queue and device-media lists, and the advertising id. Its static
 * initializer reads the advertising id through MyApplication.instance.preferences, so
 * MyApplication and its preferences must exist before any AppConfig member is first touched. When
 * no id is saved, it starts a fetch on a new thread that writes advertisingId later.
 * buildAdsPageUrl reads adsInfoUrl, appsFlyerId and advertisingId as they stand when it is called,
 * so it should run after those are filled.
 */
package com.wellalia.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.wellalia.item.AboutInfo;
import com.wellalia.rabiulawal.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public abstract class AppConfig implements Serializable {

    public static Context appContext;
    public static String appPackageName;
    public static AboutInfo aboutInfo;
    public static int playPosition;
    public static int adCount;
    public static String playQueueSource = "";
    public static Boolean
            isQueueChanged = true,
            isAdLoaded = false,
            isInterstitialShown = false,
            isRewardLoaded = false,
            isFromNotification = false,
            isFromPush = false,
            isNativeLoaded = false,
            isOnlineQueue = true,
            isDownloadsList = false,
            isBannerAdOn = true,
            isInterstitialAdOn = true,
            isNativeAdOn = true,
            isAppOpenAdOn = false,
            isRewardedAdOn = true,
            isSongDownloadOn = false,
            isProfileUpdated = false,
            isUpdateOn = false,
            isUpdateCancelable = false,
            isAppOpenAdShown = false,
            isPlaying = false;
    public static String
            recentSongsLimit = "30",
            pushId = "0",
            pushName = "",
            pushType = "",
            searchQuery = "",
            primaryAdNetwork = "Admob",
            secondaryAdNetwork = "Admob",
            bannerAdNetwork = "Admob",
            interstitialAdNetwork = "Admob",
            rewardAdNetwork = "Admob",
            updateVersionCode = "1",
            updateMessage = "",
            updateLink = "",
            moreAppsLink = "",
            zenvovelAppId = "",
            unityAppId = "",
            startAppId = "",
            youtubeLink = "",
            facebookLink = "",
            instaLink = "",
            twitterLink = "";
    public static ArrayList playQueue = new ArrayList();
    public static ArrayList deviceSongs = new ArrayList();
    public static ArrayList deviceAlbums = new ArrayList();
    public static ArrayList deviceArtists = new ArrayList();
    public static ArrayList pages = new ArrayList();
    /**
     * The adType values 0 to 4 are distinct codes, so a new type needs a value not already used.
     */
    public static int adTypeBanner = 1,
            adTypeInterstitial = 2,
            adTypeReward = 3,
            adTypeNative = 4,
            adTimeoutMs = 25000,
            adTypeNone = 0,
            interstitialAdClicks = 5,
            nativeAdPosition = 6;
    public static String publisherId = "";
    public static String bannerAdId = "";
    public static String interstitialAdId = "";
    public static String nativeAdId = "";
    public static String appOpenAdId = "";
    public static String rewardedAdId = "";
    public static String adsInfoUrl = "";
    public static String adsPageUrl = "";
    public static String appsFlyerId = "";
    public static String advertisingId = "";

    static {
        //try to fetch gaid from prefs
        advertisingId = MyApplication.instance.preferences.getGaid();
        //if no gaid in prefs then fetch from gplay services
        if (TextUtils.isEmpty(advertisingId)) {
            // getAdvertisingIdInfo must not be called on the main thread, hence the new thread.
            // Until it finishes, advertisingId keeps the empty value read from preferences.
            new Thread(() -> fetchAdvertisingId()).start();
        }
    }

    public static boolean isGaidFetched = false;

    /**
     * Takes adsInfoUrl, which PrefsStore.setAdsInfo or getAdsInfo fills, and appends the appsflyer
     * id, manufacturer plus brand, and advertising id as query parameters. The result goes into
     * adsPageUrl, so it reflects the values held at this moment.
     */
    public static void buildAdsPageUrl() {

        //build ads page url
        Uri.Builder uri = Uri.parse(adsInfoUrl).buildUpon();
        uri.appendQueryParameter("fixed.appsflyer_id", appsFlyerId);
        uri.appendQueryParameter("fixed.deviceModel", Build.MANUFACTURER + "%20" + Build.BRAND);
        uri.appendQueryParameter("fixed.gaid", advertisingId);
        adsPageUrl = uri.toString();

        new StringBuilder().append("initAdsPage: ").append(adsPageUrl);
    }

    /**
     * Looks up the id through appContext, which must already be set when the thread runs. A null
     * id, or one beginning with eight zeros, is replaced by a random UUID. The chosen value is
     * saved so later launches read it from preferences and skip this lookup. Any exception is
     * printed and leaves both advertisingId and the saved value unchanged.
     */
    private static void fetchAdvertisingId() {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppConfig.appContext);
            if (adInfo != null) {

                advertisingId = adInfo.getId();

                if (advertisingId == null || advertisingId.startsWith("00000000")) {
                    //fall back to a random UUID
                    advertisingId = UUID.randomUUID().toString();
                }
                //save advertising id in shared pref
                MyApplication.instance.preferences.setGaid(advertisingId);
                System.out.println("adid===" + advertisingId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
