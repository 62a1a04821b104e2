/*
 * Decides where the app goes at launch. On a first open, onCreate calls verifyAccount, which
 * fetches app details through AppDetailsRequest and, unless an unauthorised result or a pending
 * update stops it, hands off to launchStartScreen. For returning users it copies the push extras
 * into AppConfig, then either calls routeAfterLaunch (after a 1.5 s delay for unsubscribed users)
 * or first checks the device limit with checkDeviceLimit. A failed request or a non-"1" status
 * shows a bottom sheet whose retry button re-enters verifyAccount or checkDeviceLimit, depending
 * on the isToAuth flag. The helper fields are created in onCreate and shared by these callbacks,
 * while application is assigned in onCreate's returning-user branch and in verifyAccount's success
 * branch.
 */
package com.wellalia.rabiulawal;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.wellalia.asyncTask.AppDetailsRequest;
import com.wellalia.asyncTask.StatusRequest;
import com.wellalia.interfaces.TripleResultListener;
import com.wellalia.interfaces.TripleStatusListener;
import com.wellalia.item.ServerPlaylistItem;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {
    /**
     * Held as a plain Application and cast to MyApplication wherever it is used; it stays null
     * until one of the two assignments in onCreate or verifyAccount runs.
     */
    Application application;
    SongActions appHelper;
    PrefsStore prefs;
    PlaylistDatabase database;

    /**
     * Dismisses the sheet before retrying, then repeats whichever request failed: isToAuth true
     * means verifyAccount, false means checkDeviceLimit.
     */
    private void onRetryClicked(BottomSheetDialog bottomSheet, boolean isToAuth, View view) {
        bottomSheet.dismiss();
        if (isToAuth) {
            verifyAccount();
        } else {
            checkDeviceLimit();
        }
    }

    private void onExitClicked(View view) {
        finish();
    }

    /**
     * Destination after a successful verifyAccount. A non-empty ads-info URL takes priority and
     * opens WebViewActivity. Otherwise a first open clears the first-open flag before opening
     * LoginActivity, so the next launch takes the returning-user path in onCreate. Any other case
     * goes to MainActivity.
     */
    private void launchStartScreen() {
        Intent intent;
        if (!TextUtils.isEmpty(AppConfig.adsInfoUrl)) {
            // Called before adsPageUrl is read for the intent extra on the next lines.
            AppConfig.buildAdsPageUrl();
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", AppConfig.adsPageUrl);

        } else if (prefs.isFirstOpen()) {
            prefs.setFirstOpen(false);
            intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", "");
        } else intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash from the back stack, so Back from the new screen does not
        // return here.
        finish();
    }

    /**
     * Routing for returning users. If none of the three branches matches, the app-open ad is shown,
     * and its dismissal opens MainActivity. application must already be assigned, because the
     * last branches cast it.
     */
    private void routeAfterLaunch() {
        if (!TextUtils.isEmpty(AppConfig.adsInfoUrl)) {
            AppConfig.buildAdsPageUrl();
            Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
            intent.putExtra("url", AppConfig.adsPageUrl);
            startActivity(intent);
            finish();
        } else if (AppConfig.isFromPush && !AppConfig.pushId.equals("0")) {
            Intent intent;
            // Artist, category and album all open SongByCatActivity and differ only in the
            // localised type label; playlist wraps the push id and name in a ServerPlaylistItem
            // for SongByServerPlaylistActivity.
            switch (AppConfig.pushType) {
                case "artist":
                    intent = new Intent(this, SongByCatActivity.class);
                    intent.putExtra("isPush", true);
                    intent.putExtra("type", getString(R.string.artist));
                    intent.putExtra("id", AppConfig.pushId);
                    intent.putExtra("name", AppConfig.pushName);
                    break;
                case "category":
                    intent = new Intent(this, SongByCatActivity.class);
                    intent.putExtra("isPush", true);
                    intent.putExtra("type", getString(R.string.categories));
                    intent.putExtra("id", AppConfig.pushId);
                    intent.putExtra("name", AppConfig.pushName);
                    break;
                case "album":
                    intent = new Intent(this, SongByCatActivity.class);
                    intent.putExtra("isPush", true);
                    intent.putExtra("type", getString(R.string.albums));
                    intent.putExtra("id", AppConfig.pushId);
                    intent.putExtra("name", AppConfig.pushName);
                    break;
                case "playlist":
                    intent = new Intent(this, SongByServerPlaylistActivity.class);
                    ServerPlaylistItem playlistItem = new ServerPlaylistItem(AppConfig.pushId, AppConfig.pushName, "null", "0");
                    intent.putExtra("item", playlistItem);
                    intent.putExtra("isPush", true);
                    break;
                // Any pushType other than the four known ones falls back to MainActivity.
                default:
                    intent = new Intent(this, MainActivity.class);
            }
            // CLEAR_TOP is set on every push target, including the MainActivity fallback.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (!((MyApplication) application).adManager.isAdReady() || AppConfig.isAppOpenAdShown && !((MyApplication) application).adManager.isShowing) {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            ((MyApplication) application).adManager.showAppOpenAd(this);
        }
    }

    /**
     * The sheet cannot be cancelled with Back or an outside tap, so the user must press a button.
     * Only the internet and server-error titles wire the primary button to retry. For any other
     * title, such as unauthorised access, that button keeps its layout text and gets no listener
     * here.
     */
    private void showErrorDialog(String title, String message, boolean isToAuth) {
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.layout_bottom_logout, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        // Makes the default bottom-sheet container transparent behind the inflated view.
        dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        dialog.show();

        MaterialButton tryBtn = dialog.findViewById(R.id.btn_bottom_logout);
        MaterialButton exitBtn = dialog.findViewById(R.id.btn_bottom_cancel);
        TextView t1 = dialog.findViewById(R.id.tv1);
        TextView t2 = dialog.findViewById(R.id.tv2);

        exitBtn.setText(getString(R.string.exit));
        t1.setText(title);
        t2.setText(message);

        // Matching is done on the title text, so callers must pass exactly these string resources
        // for a retry to be offered.
        if (title.equals(getString(R.string.err_internet_not_conn)) || title.equals(getString(R.string.server_error))) {
            tryBtn.setText(getString(R.string.try_again));
            tryBtn.setOnClickListener(view1 -> onRetryClicked(dialog, isToAuth, view1));
        }

        exitBtn.setOnClickListener(this::onExitClicked);
    }

    void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * With status "1", a result of "-2" shows the invalid-user dialog and "-1" shows the
     * unauthorised sheet, which has no retry. Any other result saves the social links, then either
     * stops at the update dialog or shows an ad, saves the About data and launches the start
     * screen. Any other status, and being offline, shows a retryable error.
     */
    public void verifyAccount() {
        if (appHelper.isOnline()) {
            new AppDetailsRequest(this, new TripleResultListener() {
                @Override
                public void onStart() {
                }
                @Override
                public void onResult(String status, String result, String message) {
                    switch (status) {
                        case "1":
                            if (result.equals("-1") || result.equals("-2")) {
                                if (result.equals("-2"))
                                    appHelper.showInvalidUserDialog(message);
                                else {
                                    showErrorDialog(getString(R.string.error_unauth_access), message, true);
                                }
                            } else {
                                prefs.saveSocialLinks();
                                String version;
                                try {
                                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    // Compared as text with AppConfig.updateVersionCode. When
                                    // isUpdateOn is set and the two differ, the update dialog
                                    // is shown and no start screen is launched.
                                    version = String.valueOf(packageInfo.versionCode);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                    version = "";
                                }
                                // Example: with isUpdateOn set and updateVersionCode "12" while
                                // the installed versionCode is 11, "11" differs from "12" and the
                                // update dialog appears. A failed package lookup yields "", which
                                // also differs.
                                if (AppConfig.isUpdateOn && !AppConfig.updateVersionCode.equals(version)) {
                                    appHelper.showUpdateDialog(AppConfig.updateMessage, true);
                                } else {
                                    // Assigned here because the first-open path in onCreate skips
                                    // the assignment, and the ad call below casts it.
                                    application = getApplication();
                                    ((MyApplication) application).showAdForActivity(SplashActivity.this);
                                    database.saveAbout();
                                    launchStartScreen();
                                }
                            }
                            break;

                        default:
                            showErrorDialog(getString(R.string.server_error), getString(R.string.err_server), true);
                            break;
                    }
                }

            }).requestDetails();
        } else {
            showErrorDialog(getString(R.string.err_internet_not_conn), getString(R.string.error_connect_net_tryagain), true);
        }
    }

    /**
     * Asks the server whether the user's device limit is reached. Result "0" stores false and
     * continues to routeAfterLaunch; any other result stores true and opens LoggedDevicesActivity
     * with isFromApp set to false. A non-"1" status shows a retryable server error, but being
     * offline only shows a toast, with no retry and no navigation.
     */
    public void checkDeviceLimit() {
        String userId = prefs.getUid();
        String contentAccessId = prefs.getSubsPlanId();
        if (appHelper.isOnline()) {
            // In the positional buildRequest call, only contentAccessId and userId are non-empty,
            // and the final argument is null.
            new StatusRequest(new TripleStatusListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(String status, String result, String message) {
                    switch (status) {
                        case "1":
                            if (result.equals("0")) {
                                prefs.setDeviceLimit(false);
                                routeAfterLaunch();
                            } else {
                                prefs.setDeviceLimit(true);
                                Intent intent = new Intent(SplashActivity.this, LoggedDevicesActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("isFromApp", false);
                                startActivity(intent);
                                finish();
                            }
                            break;
                        default:
                            showErrorDialog(getString(R.string.server_error), getString(R.string.err_server), false);
                            break;
                    }
                }
            }, appHelper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/user_device_limit_reached", 0, "", "", "", "", "", "", "", contentAccessId, "", "", "", "", "", userId, "", null)).requestStatus("https://musicapp.example/online_mp3_app/api/v1/user_device_limit_reached");
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideSystemUi();

        // Created before any branch, because every path below reads prefs or calls appHelper.
        appHelper = new SongActions(SplashActivity.this);
        prefs = new PrefsStore(SplashActivity.this);
        database = new PlaylistDatabase(SplashActivity.this);

        // The first-open path does not read isFromPush or isFromNotification from the intent.
        if (prefs.isFirstOpen()) {
            verifyAccount();
        } else {
            // Assigned before the ad call and before any route to routeAfterLaunch, which casts
            // it.
            application = getApplication();
            ((MyApplication) application).showAdForActivity(SplashActivity.this);
            try {
                // getExtras() is null for a launch without extras, and the catch turns that into
                // false. Both AppConfig flags are overwritten on each launch, so a value from an
                // earlier launch does not carry over.
                AppConfig.isFromPush = getIntent().getExtras().getBoolean("ispushnoti", false);
            } catch (Exception e) {
                AppConfig.isFromPush = false;
            }
            try {
                AppConfig.isFromNotification = getIntent().getExtras().getBoolean("isnoti", false);
            } catch (Exception e) {
                AppConfig.isFromNotification = false;
            }
            if (!prefs.getAutoLogin()) {
                routeAfterLaunch();
            } else {
                // A Google login with no current Firebase user clears the stored session and turns
                // auto-login off, but the subscription check below still runs afterwards.
                if (prefs.getLoginType().equals("Google")) {
                    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        prefs.saveUserSession("0", "", "", "", "", "", "", false, "", "Normal", false);
                        prefs.setAutoLogin(false);
                    }
                    // Unsubscribed users wait 1500 ms on the splash before routing. Subscribed
                    // users are routed only after the device-limit response, with no fixed delay.
                    if (!prefs.isSubscribed()) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                routeAfterLaunch();
                            }
                        }, 1500);
                    } else {
                        checkDeviceLimit();
                    }
                } else {
                    if (!prefs.isSubscribed()) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                routeAfterLaunch();
                            }
                        }, 1500);
                    } else {
                        checkDeviceLimit();
                    }
                }
            }

        }
    }

    /**
     * Closes the database opened in onCreate. Any exception is logged and ignored, so
     * super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
