/*
 * Reads and writes app settings in the private "setting" SharedPreferences file through one editor
 * created in the constructor, and each setter applies its edits asynchronously. Identity and login
 * values go through CryptoHelper: uid, name, email, mobile, image, session, password, login type
 * and auth id. Each of those must be written by its set or save method and read by its matching
 * getter. Flags, ad, subscription and timer values are stored as plain values. setAdsInfo and
 * getAdsInfo also copy the ads URL into AppConfig.adsInfoUrl.
 */
package com.wellalia.utils;

import android.content.Context;
import android.content.SharedPreferences;

//save and get app preferences/settings

public class PrefsStore {

    SharedPreferences prefs;
    /**
     * One editor is reused by every setter, and each apply() commits whatever it holds at that
     * point.
     */
    SharedPreferences.Editor editor;
    CryptoHelper crypto;

    /**
     * Key names for most entries. Some entries use literal keys inside their methods: gaid,
     * adsInfo, adsType, firstopen, noti, timerAd and the sleep-timer keys. Renaming one of those
     * means changing both its setter and its getter.
     */
    static String
            keyIsDeviceLimit    = "is_device_limit",
            keySubsPlanId       = "subs_plan_id",
            keySubsPlanAmount   = "subs_plan_amount",
            keyRewardAdWarned   = "is_reward_ad_warned",
            keyUid              = "uid",
            keyName             = "name",
            keyEmail            = "email",
            keyMobile           = "mobile",
            keyProImage         = "proimage",
            keyRem              = "rem",
            keyAuthId           = "auth_id",
            keyIsLogged         = "islogged",
            keyPass             = "pass",
            keyAutoLogin        = "autologin",
            keyLoginType        = "loginType",
            keyNightMode        = "nightmode",
            keyFb               = "fb",
            keyInsta            = "insta",
            keyTwitter          = "twitter",
            keyYoutube          = "youtube",
            keyUserSession      = "user_session_name",
            keyIsSubs           = "is_subs",
            keyCurrentPlan      = "current_plan",
            keyExpireOn         = "expire_on",
            keyDeviceLimit      = "device_limit",
            keyIsAdOn           = "is_ad_on",
            keyIsDownloadOn     = "is_download_on";

    public PrefsStore(final Context mContext) {

        // CryptoHelper is built first, which generates the key-store key on the first run.
        crypto = new CryptoHelper(mContext);
        prefs = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public String getUserName() {

        // A failed decryption yields the text "null" from CryptoHelper, not an empty string.
        return crypto.decrypt(prefs.getString(keyName, ""));
    }

    public String getUserSession() {

        return crypto.decrypt(prefs.getString(keyUserSession, ""));
    }

    public boolean isDeviceLimit() {

        return prefs.getBoolean(keyIsDeviceLimit, false);
    }

    public boolean isLoggedIn() {

        return prefs.getBoolean(keyIsLogged, false);
    }

    /**
     * Measures from the saved timerAd time. With nothing saved, the default 0 makes the elapsed
     * time huge, so it reports expired. Saved 10 hours ago gives false, and saved 17 hours ago
     * gives true.
     */
    public boolean isAdTimerExpired() {

        //check time elapsed
        long elapsedMili = System.currentTimeMillis() - getTimerAdTime();
        //57600000 mili seconds = 16 hours
        return elapsedMili > 57600000;
    }

    public void setAdsInfo(String adsInfo) {

        // The in-memory AppConfig.adsInfoUrl changes at once, so buildAdsPageUrl sees the new
        // value without reading preferences again.
        AppConfig.adsInfoUrl = adsInfo;
        editor.putString("adsInfo", adsInfo);
        editor.apply();
    }

    public void setAdsType(String adsType) {

        editor.putString("adsType", adsType);
        editor.apply();
    }

    public void resetExpiredSleepTimer() {

        // The stored end time is compared with System.currentTimeMillis. With no timer saved, the
        // default 0 is always in the past, so the off state is simply written again.
        long sleepTime = getSleepTime();
        if (sleepTime <= System.currentTimeMillis()) {
            //off the sleep timer pref
            setSleepTimer(false, 0, 0);
        }
    }

    public void setNightMode(String nightMode) {

        editor.putString(keyNightMode, nightMode);
        editor.apply();
    }

    public void setGaid(String gaid) {

        editor.putString("gaid", gaid);
        editor.apply();
    }

    public void setAutoLogin(Boolean bal) {

        editor.putBoolean(keyAutoLogin, bal);
        editor.apply();
    }

    public void setDeviceLimit(boolean isLimit) {

        editor.putBoolean(keyIsDeviceLimit, isLimit);
        editor.apply();
    }

    public void setFirstOpen(Boolean bal) {

        editor.putBoolean("firstopen", bal);
        editor.apply();
    }

    public void setLoggedIn(Boolean bal) {

        editor.putBoolean(keyIsLogged, bal);
        editor.apply();
    }

    public void setNotification(Boolean bal) {

        editor.putBoolean("noti", bal);
        editor.apply();
    }

    public void setRewardAdWarned(Boolean bal) {

        editor.putBoolean(keyRewardAdWarned, bal);
        editor.apply();
    }

    /**
     * Stores a whole login in one apply: strings are encrypted, while the remember-me and
     * device-limit flags are stored as plain booleans.
     */
    public void saveUserSession(
            String userId, String userName, String userMobile, String userEmail,
            String userImage, String userSession, String authId, Boolean bal,
            String pass, String loginType, boolean isDeviceLimit
    ) {

        editor.putBoolean(keyRem, bal);
        editor.putString(keyUid, crypto.encrypt(userId));
        editor.putString(keyName, crypto.encrypt(userName));
        editor.putString(keyMobile, crypto.encrypt(userMobile));
        editor.putString(keyEmail, crypto.encrypt(userEmail));
        editor.putString(keyProImage, crypto.encrypt(userImage));
        editor.putString(keyUserSession, crypto.encrypt(userSession));
        editor.putBoolean(keyRem, bal);
        editor.putString(keyPass, crypto.encrypt(pass));
        editor.putString(keyLoginType, crypto.encrypt(loginType));
        editor.putString(keyAuthId, crypto.encrypt(authId));
        editor.putBoolean(keyIsDeviceLimit, isDeviceLimit);
        editor.apply();
    }

    public void setRememberMe(Boolean bal) {

        // The password is overwritten with plain empty text rather than encrypted text.
        editor.putBoolean(keyRem, bal);
        editor.putString(keyPass, "");
        editor.apply();
    }

    /**
     * Keeps the on flag, the end time in epoch milliseconds and a selection id together; passing
     * false, 0, 0 is how the other code here turns the timer off.
     */
    public void setSleepTimer(Boolean isTimerOn, long sleepTime, int sleepTimeID) {

        editor.putBoolean("isTimerOn", isTimerOn);
        editor.putLong("sleepTime", sleepTime);
        editor.putInt("sleepTimeID", sleepTimeID);
        editor.apply();
    }

    public void saveSocialLinks() {

        // Copies the four links from AppConfig, so AppConfig must already hold them.
        editor.putString(keyFb, AppConfig.facebookLink);
        editor.putString(keyInsta, AppConfig.instaLink);
        editor.putString(keyTwitter, AppConfig.twitterLink);
        editor.putString(keyYoutube, AppConfig.youtubeLink);
        editor.apply();
    }

    /**
     * Subscription values are stored unencrypted, and isAdOn and isDownloadOn here are what
     * isAdOn() and isDownloadOn() read back.
     */
    public void saveSubscription(
            boolean bal, String subsPlanId, String currentPlan,
            String subsPlanAmount, String expireOn, int deviceLimit,
            boolean isAdOn, boolean isDownloadOn
    ) {
        editor.putBoolean(keyIsSubs, bal);
        editor.putString(keySubsPlanId, subsPlanId);
        editor.putString(keyCurrentPlan, currentPlan);
        editor.putString(keySubsPlanAmount, subsPlanAmount);
        editor.putString(keyExpireOn, expireOn);
        editor.putInt(keyDeviceLimit, deviceLimit);
        editor.putBoolean(keyIsAdOn, isAdOn);
        editor.putBoolean(keyIsDownloadOn, isDownloadOn);
        editor.apply();
    }

    /**
     * isAdTimerExpired subtracts this value from System.currentTimeMillis, so it must be a time in
     * that unit.
     */
    public void setTimerAdTime(long bal) {

        editor.putLong("timerAd", bal);
        editor.apply();
    }

    public void setEmail(String mail) {

        editor.putString(keyEmail, crypto.encrypt(mail));
        editor.apply();
    }

    public void setProImage(String url) {

        editor.putString(keyProImage, crypto.encrypt(url));
        editor.apply();
    }

    public void setMobile(String mobile) {

        editor.putString(keyMobile, crypto.encrypt(mobile));
        editor.apply();
    }

    public void setName(String name) {

        editor.putString(keyName, crypto.encrypt(name));
        editor.apply();
    }

    public String getAdsInfo() {

        // Reading also overwrites AppConfig.adsInfoUrl with the stored value.
        AppConfig.adsInfoUrl = prefs.getString("adsInfo", "");
        return AppConfig.adsInfoUrl;
    }

    public String getAdsType() {

        return prefs.getString("adsType", "");
    }

    public String getNightMode() {

        // Night mode defaults to "on" when it has never been set.
        return prefs.getString(keyNightMode, "on");
    }

    public String getGaid() {

        return prefs.getString("gaid", "");
    }

    /**
     * Defaults differ by flag: ads, first open and notifications default to true, while downloads
     * and the other flags default to false.
     */
    public boolean isAdOn() {

        return prefs.getBoolean(keyIsAdOn, true);
    }

    public Boolean getAutoLogin() {

        return prefs.getBoolean(keyAutoLogin, false);
    }

    public boolean isDownloadOn() {

        return prefs.getBoolean(keyIsDownloadOn, false);
    }

    public Boolean isFirstOpen() {

        return prefs.getBoolean("firstopen", true);
    }

    public Boolean isNotificationOn() {

        return prefs.getBoolean("noti", true);
    }

    public Boolean isRememberMe() {

        return prefs.getBoolean(keyRem, false);
    }

    public Boolean isRewardAdWarned() {

        return prefs.getBoolean(keyRewardAdWarned, false);
    }

    public Boolean isSleepTimerOn() {

        return prefs.getBoolean("isTimerOn", false);
    }

    public Boolean isSubscribed() {

        return prefs.getBoolean(keyIsSubs, false);
    }

    public String getLoginType() {

        return crypto.decrypt(prefs.getString(keyLoginType, ""));
    }

    public String getPassword() {

        return crypto.decrypt(prefs.getString(keyPass, ""));
    }

    public int getSleepTimerId() {

        return prefs.getInt("sleepTimeID", 0);
    }

    public long getSleepTime() {

        return prefs.getLong("sleepTime", 0);
    }

    public String getSubsPlanAmount() {

        // Defaults to "0" rather than an empty string.
        return prefs.getString(keySubsPlanAmount, "0");
    }

    public String getExpireOn() {

        return prefs.getString(keyExpireOn, "");
    }

    public String getSubsPlanId() {

        return prefs.getString(keySubsPlanId, "");
    }

    public String getCurrentPlan() {

        return prefs.getString(keyCurrentPlan, "");
    }

    public long getTimerAdTime() {

        return prefs.getLong("timerAd", 0);
    }

    public String getEmail() {

        return crypto.decrypt(prefs.getString(keyEmail, ""));
    }

    public String getUid() {

        return crypto.decrypt(prefs.getString(keyUid, ""));
    }

    public String getProImage() {

        return crypto.decrypt(prefs.getString(keyProImage, ""));
    }

    public String getMobile() {

        return crypto.decrypt(prefs.getString(keyMobile, ""));
    }
}
