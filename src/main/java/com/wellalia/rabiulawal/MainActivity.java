/*
 * Runs the app's main screen. On create it either opens a web page and finishes, or it inflates
 * the content layout, starts consent and helper setup, loads server settings when online (local
 * songs when offline) and shows the dashboard. The dashboard is placed with replace and stays at
 * the bottom; every other screen is added on top, hides the one beneath it and goes on the back
 * stack, so onBackPressed, showFragment and the permission result all find the visible fragment at
 * the index equal to the back-stack count. Once settings arrive, the update check, ad SDK setup
 * and ad preloading run, with loaders picked by network name from shared AppConfig values.
 */
package com.wellalia.rabiulawal;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wellalia.adService.AdMobInterstitialLoader;
import com.wellalia.adService.AdMobRewardedLoader;
import com.wellalia.adService.AppLovinInterstitialLoader;
import com.wellalia.adService.AppLovinRewardedLoader;
import com.wellalia.adService.StartAppInterstitialLoader;
import com.wellalia.adService.StartAppRewardedLoader;
import com.wellalia.adService.UnityInterstitialLoader;
import com.wellalia.adService.UnityRewardedLoader;
import com.wellalia.adService.ZenvovelInterstitialLoader;
import com.wellalia.adService.ZenvovelRewardedLoader;
import com.wellalia.asyncTask.AppDetailsRequest;
import com.wellalia.asyncTask.PlanLoader;
import com.wellalia.fragment.DashboardFragment;
import com.wellalia.fragment.SongsByCategoryFragment;
import com.wellalia.interfaces.ListLoadListener;
import com.wellalia.interfaces.TripleResultListener;
import com.wellalia.item.DownloadItem;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.SongActions;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Objects;

/**
 * java.util.EventListener declares no methods, so implementing it adds no callbacks.
 */
public class MainActivity extends BaseActivity implements EventListener {

    /**
     * Set in onCreate only on the path that does not open the web page; it stays null when that
     * branch returns early.
     */
    FragmentManager fragmentManager;
    /**
     * Created in onCreate before its first use there (RTL setup, the online check and the
     * permission check).
     */
    SongActions appHelper;
    com.wellalia.utils.AdConsent adConsent;

    /**
     * Reuses the logout bottom sheet layout and overwrites its button and texts with exit strings.
     * It is reached from onBackPressed when nothing is left to pop.
     */
    private void showExitDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.layout_bottom_logout, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        dialog.setContentView(dialogView);
        dialog.show();

        MaterialButton btnLogout = dialog.findViewById(R.id.btn_bottom_logout);
        MaterialButton btnCancel = dialog.findViewById(R.id.btn_bottom_cancel);
        TextView tv1 = dialog.findViewById(R.id.tv1);
        TextView tv2 = dialog.findViewById(R.id.tv2);

        btnLogout.setText(getString(R.string.exit));
        tv1.setText(getString(R.string.exit));
        tv2.setText(getString(R.string.sure_exit));

        // Exit dismisses the sheet and then finishes the activity; Cancel only dismisses it.
        btnLogout.setOnClickListener(v -> confirmExit(dialog, v));
        btnCancel.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    private void confirmExit(BottomSheetDialog mbottomSheetDialog, View v) {
        mbottomSheetDialog.dismiss();
        finish();
    }

    private static void dismissDialog(BottomSheetDialog mbottomSheetDialog, View v) {
        mbottomSheetDialog.dismiss();
    }

    /**
     * Works only when online. It sends the current uid to the plan endpoint and saves a
     * subscription only when both success and code are "1". Any other result, or being offline,
     * leaves the stored subscription untouched.
     */
    private void checkUserPlan() {
        if (appHelper.isOnline()) {
            new PlanLoader(new ListLoadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String success, String code, String msg, ArrayList audioList) {
                    if (success.equals("1") && code.equals("1")) {
                        // Only the first list entry is read, and its fields are passed in the
                        // order saveSubscription takes them.
                        userPrefs.saveSubscription(true, ((DownloadItem) audioList.get(0)).getId(), ((DownloadItem) audioList.get(0)).getTitle(), ((DownloadItem) audioList.get(0)).getPath(), ((DownloadItem) audioList.get(0)).getLabel(), ((DownloadItem) audioList.get(0)).getCount(), ((DownloadItem) audioList.get(0)).isSelected(), ((DownloadItem) audioList.get(0)).isEnabled());
                    }
                }
            }, appHelper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/check_user_plan", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", userPrefs.getUid(), "", null)).loadPlans("https://musicapp.example/online_mp3_app/api/v1/check_user_plan");
        }
    }

    @Override
    public void onBackPressed() {
        // Each press undoes one layer in this order: an open dialog, then an expanded player
        // panel, then one back-stack entry. The exit sheet appears only when the stack is empty.
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (fragmentManager.getBackStackEntryCount() != 0) {
                // The dashboard is added with replace and never goes on the back stack, so it
                // stays at index 0, its current tab at index 1, and each back-stack entry adds one
                // fragment above them. The fragment shown after the pop is therefore at index
                // count. For example, the dashboard, its tab and two added screens give a count of
                // 2, and get(2), the first added screen, is shown next.
                String backStateName = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()).getTag();
                // An untagged fragment gives a null tag, and the action bar title set below then
                // becomes null as well.
                if (backStateName != null) {
                    // Of the listed top-level tags, only home changes anything: it restores the bg
                    // color and the transparent status bar before the pop reveals it.
                    if (backStateName.equals(getString(R.string.dashboard)) || backStateName.equals(getString(R.string.home)) || backStateName.equals(getString(R.string.categories)) || backStateName.equals(getString(R.string.latest)) || backStateName.equals(getString(R.string.recently_played))) {
                        if (backStateName.equals(getString(R.string.home))) {
                            rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.bg));
                            appHelper.setStatusBarTransparent(getWindow());
                        }
                    }
                }
                ActionBar supportActionBar = getSupportActionBar();
                Objects.requireNonNull(supportActionBar);
                // The count has not yet dropped here, so the up arrow stays only when at least one
                // entry remains after this pop. With a count of 1 it is turned off.
                supportActionBar.setDisplayHomeAsUpEnabled(fragmentManager.getBackStackEntryCount() > 1);
                getSupportActionBar().setTitle(backStateName);
                // The base class pops the top entry, which reveals the fragment whose tag was read
                // above.
                super.onBackPressed();
            } else {
                showExitDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When an ads info URL is set, that page opens and this activity finishes.
        if (!TextUtils.isEmpty(AppConfig.adsInfoUrl)) {
            AppConfig.buildAdsPageUrl();
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", AppConfig.adsPageUrl);
            startActivity(intent);
            finish();
            return;
        } else {
            // This flag is set only on the path that continues; the web-page path returns before
            // any layout or helper exists.
            AppConfig.isGaidFetched = true;
        }

        FrameLayout contentView = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, contentView);
        AppConfig.isNativeLoaded = true;

        // Must be built before the online check and the permission check below, because both call
        // it.
        appHelper = new SongActions(this);
        appHelper.setRtlDirection(getWindow());

        fragmentManager = getSupportFragmentManager();

        adConsent = new com.wellalia.utils.AdConsent(this);
        adConsent.initialize();

        // Offline, local songs load at once. Online, they load only after the settings response,
        // and only if no update dialog is shown.
        if (appHelper.isOnline()) {
            loadContentSettings();
        } else {
            appHelper.loadSongsFromMediaStore();
        }

        // The dashboard title takes the replace branch of showFragment, so the dashboard never
        // enters the back stack.
        showFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);
        if (!appHelper.hasNotificationPermission()) {
            appHelper.showPermissionDialog();
        }

        // Runs on every create that gets past the web-page branch; it does nothing when offline.
        checkUserPlan();

    }

    @Override
    protected void onDestroy() {
        // Cleared here to pair with the true value set in onCreate.
        AppConfig.isNativeLoaded = false;

        // Stop the player service if playback is paused when the app closes
        if (PlayerService.player != null && !PlayerService.player.getPlayWhenReady()) {
            // Only a paused player is stopped; a player that is still playing keeps its service
            // running.
            Intent intent = new Intent(getApplicationContext(), PlayerService.class);
            intent.setAction("action.ACTION_STOP");
            stopService(intent);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow takes the same path as a hardware back press, including the exit
        // sheet when the stack is empty.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {

        boolean isPermissionGranted = false;

        // The request code is compared with AppConfig.adTypeInterstitial; any other code goes only
        // to the base class.
        if (requestCode == AppConfig.adTypeInterstitial) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                isPermissionGranted = true;

                Fragment fragment = new SongsByCategoryFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // As in showFragment, the fragment at the index equal to the back-stack count is
                // the visible one, so it is hidden under the new downloads screen.
                fragmentTransaction.hide(getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.downloads));
                fragmentTransaction.addToBackStack(getString(R.string.downloads));
                fragmentTransaction.commit();

                Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.downloads));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // A denied request, or an empty grantResults array, shows the error toast and adds no
            // screen.
            if (!isPermissionGranted) {
                Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void loadContentSettings() {
        new AppDetailsRequest(this, new TripleResultListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String success, String code, String msg) {
                // A result that arrives while the activity is finishing is ignored, so no dialog
                // or ad loader starts for a closing screen.
                if (!isFinishing()) {
                    // "-2" marks an invalid user, "-1" an unauthorized access
                    if (code.equals("-1") || code.equals("-2")) {
                        // Code "-2" shows the invalid-user dialog with the server message. "-1"
                        // shows an alert with that message, and neither case loads songs or ads.
                        if (code.equals("-2")) {
                            appHelper.showInvalidUserDialog(msg);
                        } else {
                            appHelper.showAlert(getString(R.string.error_unauth_access), msg);
                        }
                    } else {
                        userPrefs.resetExpiredSleepTimer();
                        String currentVersion = "";
                        try {
                            // The version code is turned into a string because it is compared as
                            // text with updateVersionCode. If the lookup fails it stays empty, so
                            // it differs from any non-empty update code.
                            currentVersion = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Example: with updates on, a server code of "12" and an installed "11",
                        // the update dialog shows and songs are not loaded. When the codes match,
                        // songs load.
                        if (AppConfig.isUpdateOn && !AppConfig.updateVersionCode.equals(currentVersion)) {
                            appHelper.showUpdateDialog(AppConfig.updateMessage, false);
                        } else {
                            appHelper.loadSongsFromMediaStore();
                        }
                        // Ad SDKs are set up on every non-error result, whether or not the update
                        // dialog appeared.
                        appHelper.initAdSdks();

                        ((MyApplication) getApplication()).showAdForActivity(MainActivity.this);

                        // Interstitials preload only when their switch is on and the user either
                        // has no subscription or has ads turned on. A network name that matches no
                        // case loads nothing.
                        if (AppConfig.isInterstitialAdOn && (!userPrefs.isSubscribed() || userPrefs.isAdOn())) {
                            switch (AppConfig.secondaryAdNetwork) {
                                case "AppLovins MAX":
                                    new AppLovinInterstitialLoader(MainActivity.this).loadAd();
                                    break;
                                case "Admob":
                                    new AdMobInterstitialLoader(getApplicationContext()).loadAd();
                                    break;
                                case "Facebook":
                                    new AdMobInterstitialLoader(getApplicationContext()).loadAd();
                                    break;
                                case "StartApp":
                                    new StartAppInterstitialLoader(getApplicationContext()).loadAd();
                                    break;
                                case "Unity Ads":
                                    new UnityInterstitialLoader().loadAd();
                                    break;
                                case "Zenvovel":
                                    new ZenvovelInterstitialLoader(MainActivity.this).loadAd();
                                    break;
                            }
                        }

                        // Rewarded ads follow the same subscription rule but are chosen by
                        // bannerAdNetwork and gated by the rewarded switch.
                        if (AppConfig.isRewardedAdOn && (!userPrefs.isSubscribed() || userPrefs.isAdOn())) {
                            // The names here match the interstitial switch above, but the value
                            // comes from bannerAdNetwork rather than secondaryAdNetwork.
                            switch (AppConfig.bannerAdNetwork) {
                                case "AppLovins MAX":
                                    new AppLovinRewardedLoader(MainActivity.this).loadAd();
                                    break;
                                case "Admob":
                                    new AdMobRewardedLoader(getApplicationContext()).loadAd();
                                    break;
                                case "Facebook":
                                    new AdMobRewardedLoader(getApplicationContext()).loadAd();
                                    break;
                                case "StartApp":
                                    new StartAppRewardedLoader(getApplicationContext()).loadAd();
                                    break;
                                case "Unity Ads":
                                    new UnityRewardedLoader().loadAd();
                                    break;
                                case "Zenvovel":
                                    new ZenvovelRewardedLoader(getApplicationContext()).loadAd();
                                    break;
                            }
                        }
                    }
                }
            }
        }).requestDetails();
    }


    /**
     * Clears the whole back stack first, so every call starts from the dashboard level. The
     * dashboard then replaces the container without a back-stack entry, while any other title is
     * added above the hidden fragment at index 0 and recorded under its own title.
     */
    public void showFragment(Fragment fragment, String title, FragmentManager fm) {
        // The count is read once before the loop, so the pops do not shorten it.
        // popBackStackImmediate applies each pop at once, so the transaction below sees an empty
        // stack and a count of 0.
        for (int i = 0, count = fm.getBackStackEntryCount(); i < count; i++) {
            fm.popBackStackImmediate();
        }
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (title.equals(getString(R.string.dashboard))) {
            fragmentTransaction.replace(R.id.fragment, fragment, title);
        } else {
            fragmentTransaction.hide(fm.getFragments().get(fm.getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment, fragment, title);
            fragmentTransaction.addToBackStack(title);
        }
        fragmentTransaction.commit();
        // Both branches set the title and collapse an expanded player panel, so the new screen is
        // not covered.
        getSupportActionBar().setTitle(title);
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

}
