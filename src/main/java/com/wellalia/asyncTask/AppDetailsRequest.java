/*
 * Fetches the app's settings from a fixed endpoint and copies them into static fields of
 * AppConfig, which other code reads as global configuration. requestDetails starts a
 * BackgroundTask: computeInBackground does the request and parsing, onSetup forwards the start to
 * the listener, and onResult turns the boolean outcome into "1" or "0". Read AppConfig only after
 * the listener's result arrives, because the fields are written during the background step.
 * Parsing stops at the first missing key or bad number, but fields assigned before that point keep
 * their new values.
 */
package com.wellalia.asyncTask;

import android.content.Context;

import com.wellalia.interfaces.TripleResultListener;
import com.wellalia.item.AboutInfo;
import com.wellalia.item.ContentItem;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.BackgroundTask;
import com.wellalia.utils.HttpHelper;
import com.wellalia.utils.SongActions;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDetailsRequest {
    String message = "";
    String status = "0";
    TripleResultListener listener;
    SongActions api;

    /**
     * The context is used only to build the SongActions helper that prepares the request body.
     */
    public AppDetailsRequest(Context context, TripleResultListener listener) {
        this.listener = listener;
        this.api = new SongActions(context);
    }

    /**
     * Each call starts a new request, and every request writes the same static AppConfig fields.
     */
    public void requestDetails() {
        new BackgroundTask() {
            @Override
            public boolean computeInBackground() {
                try {
                    String json = HttpHelper.request("https://musicapp.example/online_mp3_app/api/v1/app_details", api.buildRequest("https://musicapp.example/online_mp3_app/api/v1/app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
                    JSONObject jsonObject = new JSONObject(json);
                    // A response without the ONLINE_MP3_APP key still counts as success and leaves
                    // AppConfig untouched.
                    if (jsonObject.has("ONLINE_MP3_APP")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ONLINE_MP3_APP");
                        // If several entries arrive, each one overwrites AppConfig, so the last
                        // entry wins.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objJson = jsonArray.getJSONObject(i);
                            String name = objJson.getString("app_name");
                            String icon = objJson.getString("app_logo");
                            String version = objJson.getString("app_version");
                            String company = objJson.getString("app_company");
                            String contact = objJson.getString("app_contact");
                            String email = objJson.getString("app_email");
                            String website = objJson.getString("app_website");
                            // parseBoolean accepts only "true", in any case, so a value of "1"
                            // gives false here. The ad switches below compare with "1" instead.
                            AppConfig.isSongDownloadOn = Boolean.parseBoolean(objJson.getString("song_download"));
                            AppConfig.isPlaying = Boolean.parseBoolean(objJson.getString("subscription_on_off"));
                            AppConfig.appPackageName = objJson.getString("app_package_name");
                            // getBoolean accepts a JSON boolean or the strings "true" and "false".
                            // Any other value throws and fails the whole request.
                            AppConfig.isUpdateOn = objJson.getBoolean("app_update_hide_show");
                            AppConfig.updateVersionCode = objJson.getString("app_update_version_code");
                            AppConfig.updateMessage = objJson.getString("app_update_desc");
                            AppConfig.updateLink = objJson.getString("app_update_link");
                            AppConfig.isUpdateCancelable = objJson.getBoolean("app_update_cancel_option");
                            AppConfig.youtubeLink = objJson.getString("youtube_link");
                            AppConfig.instaLink = objJson.getString("instagram_link");
                            AppConfig.twitterLink = objJson.getString("twitter_link");
                            AppConfig.facebookLink = objJson.getString("facebook_link");

                            JSONArray adsList = objJson.getJSONArray("ads_list");
                            // Only the first ads_list entry is used, and any further entries are
                            // ignored.
                            if (adsList.length() > 0) {
                                JSONObject adsJson = adsList.getJSONObject(0);
                                JSONObject adsInfoJson = adsJson.getJSONObject("ads_info");
                                // Which id field is set depends on the network name. An unknown
                                // name sets no network-specific id, but the shared ids and
                                // switches below are still read.
                                switch (adsJson.getString("ads_name")) {
                                    case "Admob":
                                        AppConfig.publisherId = adsInfoJson.getString("publisher_id");
                                        break;
                                    case "StartApp":
                                        AppConfig.startAppId = adsInfoJson.getString("publisher_id");
                                        break;
                                    case "Zenvovel":
                                        AppConfig.zenvovelAppId = adsInfoJson.getString("publisher_id");
                                        break;
                                    case "Unity Ads":
                                        AppConfig.unityAppId = adsInfoJson.getString("publisher_id");
                                        break;
                                    case "Facebook":
                                        AppConfig.publisherId = adsInfoJson.getString("publisher_id");
                                }
                                AppConfig.bannerAdId = adsInfoJson.getString("banner_id");
                                AppConfig.interstitialAdId = adsInfoJson.getString("interstitial_id");
                                // A switch is on only for the exact string "1"; "0", "true" or
                                // "on" all give false.
                                AppConfig.isBannerAdOn = adsInfoJson.getString("banner_on_off").equals("1");
                                AppConfig.isInterstitialAdOn = adsInfoJson.getString("interstitial_on_off").equals("1");
                                // The same network name is recorded as the primary, secondary,
                                // reward and banner network.
                                AppConfig.primaryAdNetwork = adsJson.getString("ads_name");
                                AppConfig.secondaryAdNetwork = adsJson.getString("ads_name");
                                AppConfig.rewardAdNetwork = adsJson.getString("ads_name");
                                AppConfig.bannerAdNetwork = adsJson.getString("ads_name");
                                // The native, app-open and rewarded settings are optional blocks.
                                // When a block's key is absent, its AppConfig fields keep whatever
                                // values they held before.
                                if (adsInfoJson.has("native_id")) {
                                    AppConfig.nativeAdId = adsInfoJson.getString("native_id");
                                    AppConfig.isNativeAdOn = adsInfoJson.getString("native_on_off").equals("1");
                                    // For example, "4" becomes 4, while a non-numeric value throws
                                    // and the request reports "0".
                                    AppConfig.nativeAdPosition = Integer.parseInt(adsInfoJson.getString("native_position"));
                                    AppConfig.interstitialAdNetwork = adsJson.getString("ads_name");
                                }
                                if (adsInfoJson.has("open_ads_id")) {
                                    AppConfig.appOpenAdId = adsInfoJson.getString("open_ads_id");
                                    AppConfig.isAppOpenAdOn = adsInfoJson.getString("open_ads_on_off").equals("1");
                                }
                                if (adsInfoJson.has("reward_video_ads_on_off")) {
                                    AppConfig.rewardedAdId = adsInfoJson.getString("reward_video_ads_id");
                                    AppConfig.isRewardedAdOn = adsInfoJson.getString("reward_video_ads_on_off").equals("1");
                                }
                                // This is read after the optional blocks, so a missing or
                                // non-numeric interstitial_clicks fails the request even though
                                // the ad ids above are already stored.
                                AppConfig.interstitialAdClicks = Integer.parseInt(adsInfoJson.getString("interstitial_clicks"));
                            } else {
                                // With no ad entry, banner, interstitial and native ads are turned
                                // off, while their ids and the other switches stay as they were.
                                AppConfig.isBannerAdOn = false;
                                AppConfig.isInterstitialAdOn = false;
                                AppConfig.isNativeAdOn = false;
                            }

                            // "desc" is a placeholder that page 1 replaces below. If no page has
                            // id "1", the placeholder stays.
                            AppConfig.aboutInfo = new AboutInfo(name, icon, "desc", version, company, contact, email, website);
                            JSONArray pageList = objJson.getJSONArray("page_list");
                            // Cleared before refilling so that repeated calls don't pile up
                            // duplicate pages.
                            AppConfig.pages.clear();
                            for (int j = 0; j < pageList.length(); j++) {
                                JSONObject pageJson = pageList.getJSONObject(j);
                                String pageId = pageJson.getString("page_id");
                                String pageTitle;
                                String pageContent = pageJson.getString("page_content");
                                // Every page except id "1" becomes a ContentItem in
                                // AppConfig.pages, in response order.
                                if (!pageId.equals("1")) {
                                    pageTitle = pageJson.getString("page_title");
                                    AppConfig.pages.add(new ContentItem(pageId, pageTitle, pageContent));
                                } else {
                                    // Page 1 holds the description of the app itself
                                    AppConfig.aboutInfo.setDescription(pageContent);
                                }
                            }
                        }
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            }

            @Override
            public void onSetup() {
                listener.onStart();
            }

            @Override
            public void onResult(Boolean success) {
                // success comes from computeInBackground: true even when the response held no app
                // data, false on any exception.
                listener.onResult(success ? "1" : "0", status, message);
            }
        }.execute();

    }

}
