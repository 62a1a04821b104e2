/*
 * Gathers the app's shared UI and service helpers around one context. They cover playlist, update,
 * login and logout sheets and dialogs; ad gating and display across several ad networks; download
 * and share actions; backend request bodies; media-store scans; permission requests; and time and
 * number formatting. Most methods cast the context to Activity, so an instance must be built on an
 * Activity for anything that inflates views, requests permissions or finishes the screen. Ad flows
 * share a static counter in AppConfig and statically held ads in the loader classes. They hand
 * control back through MessageListener or SimpleActionListener once an ad closes, fails or is
 * skipped. Every backend call builds its body through buildRequest, where the endpoint string
 * decides which fields are sent.
 */
package com.wellalia.utils;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.refactor.library.SmoothCheckBox;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onesignal.OneSignal;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.VideoListener;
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
import com.wellalia.adapter.PlaylistDialogAdapter;
import com.wellalia.asyncTask.SubscriptionStatusRequest;
import com.wellalia.asyncTask.SuccessCheckLoader;
import com.wellalia.interfaces.ListUpdateListener;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.interfaces.QuadResultListener;
import com.wellalia.interfaces.SimpleActionListener;
import com.wellalia.item.DownloadItem;
import com.wellalia.item.PlaylistItem;
import com.wellalia.item.TrackItem;
import com.wellalia.rabiulawal.DownloadService;
import com.wellalia.rabiulawal.LoginActivity;
import com.wellalia.rabiulawal.MainActivity;
import com.wellalia.rabiulawal.PlayerService;
import com.wellalia.rabiulawal.R;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.zenvovel.ads.AdError;
import com.zenvovel.ads.AdSize;
import com.zenvovel.ads.ZenvovelSdk;
import com.zenvovel.ads.banner.BannerAd;
import com.zenvovel.ads.interstitial.InterstitialAd;
import com.zenvovel.ads.rewarded.RewardedAd;
import com.zenvovel.ads.rewarded.models.Reward;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Instances keep only rewardEarned as ad state. The interstitial counter and the loaded ads sit in
 * static fields elsewhere, so every instance and screen shares them.
 */
public class SongActions {
    /**
     * Sheets, permission requests and screen finishing all cast this to Activity. A non-Activity
     * context therefore serves only the formatting, request-building and media-store helpers.
     */
    @SerializedName("song_image")
    private final Context context;
    /**
     * Local playlist and download store, behind the playlist sheets and the already-downloaded
     * check. The fromDownload flag passed to it selects which playlist set is read or written.
     */
    private PlaylistDatabase playlists;

    /**
     * Receives (position, type) at the end of every showInterstitialAd call. It stays null with
     * the one-argument constructor, so showInterstitialAd needs the two-argument form.
     */
    private MessageListener adCallback;
    /**
     * Set to true by a network's reward callback and read when a rewarded ad closes. A normal
     * close runs the caller's onDone only when it is true.
     */
    boolean rewardEarned = false;

    /**
     * For callers that never show interstitials; adCallback is left null.
     */
    public SongActions(Context context) {
        this.context = context;
        playlists = new PlaylistDatabase(context);
    }

    /**
     * Use this form wherever showInterstitialAd is called, since every outcome of that method ends
     * in listener.onMessage.
     */
    public SongActions(Context context, MessageListener listener) {
        this.context = context;
        this.adCallback = listener;
        playlists = new PlaylistDatabase(context);
    }

    /**
     * Static, so every animation from any instance reuses the same interpolator objects. The
     * overshoot tension of 4 makes the scale pass beyond 1 before it settles.
     */
    private static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(4);



    /**
     * Plays a spin followed by a pop-in. The view ends at rotation 360 and scale 1, which looks
     * the same as its resting state.
     */
    public void animateView(View view) {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        rotate.setDuration(300);
        rotate.setInterpolator(accelerateInterpolator);

        ObjectAnimator growX = ObjectAnimator.ofFloat(view, "scaleX", .2f, 1f);
        growX.setDuration(300);
        growX.setInterpolator(overshootInterpolator);

        ObjectAnimator growY = ObjectAnimator.ofFloat(view, "scaleY", .2f, 1f);
        growY.setDuration(300);
        growY.setInterpolator(overshootInterpolator);

        growY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });

        // play(growX).with(growY) starts both scales together, and after(rotate) holds them until
        // the spin ends: 300 ms of accelerating rotation, then 300 ms of growth from 20% with
        // overshoot.
        animSet.play(growX).with(growY).after(rotate);
        animSet.start();
    }

    /**
     * Any night-mode value other than UI_MODE_NIGHT_NO counts as dark, so an undefined mode is
     * treated as dark too. The status-bar helpers rely on this to pick the icon colour.
     */
    public boolean isDarkMode() {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_NO;
    }

    /**
     * Reuses the logout sheet layout and relabels its title and confirm button for an update
     * prompt. The sheet is not cancelable, so one of its two buttons is the only way out.
     */
    public void showUpdateDialog(String messageStr, final boolean isCancel) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View bottomview = inflater.inflate(R.layout.layout_bottom_logout, null);
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(context);
        sheetDialog.setCancelable(false);
        sheetDialog.setContentView(bottomview);
        // Clears the sheet container's default background so the layout's own background shows
        // through.
        sheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        sheetDialog.show();
        MaterialButton btn_logout = sheetDialog.findViewById(R.id.btn_bottom_logout);
        MaterialButton btn_cancel = sheetDialog.findViewById(R.id.btn_bottom_cancel);
        TextView tv1 = sheetDialog.findViewById(R.id.tv1);
        TextView tv2 = sheetDialog.findViewById(R.id.tv2);
        btn_logout.setText(context.getString(R.string.update));
        tv1.setText(context.getString(R.string.update));
        tv2.setText(messageStr);
        // Update always leaves the app: openStoreForUpdate launches the store link and finishes
        // the activity.
        btn_logout.setOnClickListener(v -> openStoreForUpdate(sheetDialog, v));
        // When the update is cancelable, the second button continues into the app through
        // onExitOrCancel. Otherwise it becomes an exit button that only finishes the activity.
        if (AppConfig.isUpdateCancelable) {
            btn_cancel.setText(context.getString(R.string.cancel));
            btn_cancel.setOnClickListener(v -> onExitOrCancel(isCancel, v));
        } else {
            btn_cancel.setText(context.getString(R.string.exit));
            btn_cancel.setOnClickListener(v -> exitApp(v));
        }
    }

    /**
     * Sheet for naming a new playlist. The add button validates the name, creates the playlist and
     * then reopens showAddToPlaylistSheet so the song can be placed in it.
     */
    public void showAddPlaylistSheet(TrackItem item, Boolean fromDownload) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View bottomview = inflater.inflate(R.layout.layout_bottomsheet_add_playlist, null);
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialogStyle);
        sheetDialog.setContentView(bottomview);
        sheetDialog.show();
        MaterialButton btn_add = sheetDialog.findViewById(R.id.button_add_playlist);
        MaterialButton btn_cancel = sheetDialog.findViewById(R.id.button_add_playlist_cancel);
        EditText et_playlist = sheetDialog.findViewById(R.id.et_add_playlist);
        btn_add.setOnClickListener(v -> onCreatePlaylistClicked(et_playlist, fromDownload, item, sheetDialog, v));
        btn_cancel.setOnClickListener(v -> dismissAddPlaylistSheet(sheetDialog, v));
    }

    /**
     * Confirmation after a successful purchase, showing payment id, gateway name and expiry text.
     * It cannot be cancelled, and its button leaves for MainActivity.
     */
    public void showSuccessDialog(String paymentId, String paymentName, String expires) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_dialog_success);
        MaterialButton btn = dialog.findViewById(R.id.btn_dialog_success);
        TextView tv_payId = dialog.findViewById(R.id.tv_success_paymentID);
        TextView tv_payType = dialog.findViewById(R.id.tv_success_paymentName);
        TextView tv_expDate = dialog.findViewById(R.id.tv_success_expires);
        tv_payId.setText(paymentId);
        tv_payType.setText(paymentName);
        tv_expDate.setText(expires);
        btn.setOnClickListener(v -> goToMain(dialog, v));
        dialog.show();
        // Sizing and the transparent background are applied to the window after show(). The dialog
        // then spans the full width and the layout's own shape is visible.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Non-cancelable notice. Its only button clears the stored session through logoutLocally and
     * restarts at LoginActivity, so the user cannot stay in the app once this appears.
     */
    public void showInvalidUserDialog(String messageStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ThemeDialog);
        builder.setTitle(context.getString(R.string.invalid_user));
        builder.setMessage(messageStr);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrefsStore utils = new PrefsStore(context);
                logoutLocally((Activity) context, utils);
            }
        });
        builder.show();
    }

    /**
     * Lists the stored playlists for the given flag, and picking one inserts the song there. The
     * create button swaps this sheet for showAddPlaylistSheet, which reopens this sheet after a
     * playlist is made, so the two sheets hand off to each other.
     */
    public void showAddToPlaylistSheet(TrackItem item, Boolean fromDownload) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View bottomview = inflater.inflate(R.layout.layout_bottomsheet_add_to_playlist, null);
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialogStyle);
        sheetDialog.setContentView(bottomview);
        sheetDialog.show();
        ArrayList<PlaylistItem> playlist = playlists.getPlaylists(fromDownload);
        RecyclerView recyclerView = sheetDialog.findViewById(R.id.rv_add_to_playlist);
        MaterialButton btn = sheetDialog.findViewById(R.id.button_create_playlist);
        TextView emptyView = sheetDialog.findViewById(R.id.tv_empty_dialog_playlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        PlaylistDialogAdapter listAdapter = new PlaylistDialogAdapter(playlist, new PlaybackListener() {

            @Override
            public void onItemSelected(int position) {
                // The position indexes the same list the adapter was built from, so the inserted
                // id and the toast title belong to the tapped row.
                playlists.insertPlaylistSong(item, playlist.get(position).getId(), fromDownload);
                Toast.makeText(context, context.getString(R.string.song_add_to_playlist) + playlist.get(position).getTitle(), Toast.LENGTH_SHORT).show();
                sheetDialog.dismiss();
            }

            @Override
            public void onComplete() {
                // onComplete hides the list with GONE. The empty case below uses INVISIBLE, which
                // keeps the list's space in the layout.
                recyclerView.setVisibility(View.GONE);
            }
        });
        recyclerView.setAdapter(listAdapter);
        // With no playlists the empty message replaces the list, leaving the create button as the
        // only useful action.
        if (playlist.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.dismiss();
                showAddPlaylistSheet(item, fromDownload);
            }
        });
    }

    /**
     * Blocking alert with one button. The OK handler is empty because AlertDialog buttons dismiss
     * the dialog by themselves.
     */
    public void showAlert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ThemeDialog);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Used by the session-expired sheet. NEW_TASK together with CLEAR_TASK drops every activity in
     * the task, so Back cannot return to the signed-out screens. The empty "from" extra matches
     * what logoutLocally sends.
     */
    private void goToLogin(BottomSheetDialog sheetDialog, View v) {
        sheetDialog.dismiss();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from", "");
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * The success toast appears at once, before logoutRemotely has an answer. The actual local
     * sign-out happens later in its callback, and only when the server returns status 1.
     */
    private void confirmLogout(BottomSheetDialog sheetDialog, PrefsStore utils, View v) {
        sheetDialog.dismiss();
        logoutRemotely(utils);
        Toast.makeText(context, context.getResources().getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
    }

    private static void dismissSheet(BottomSheetDialog sheetDialog, View v) {
        sheetDialog.dismiss();
    }

    /**
     * Bridges the nested listeners created in the ad flows to the caller's listener.
     */
    private static void runCallback(SimpleActionListener listener) {
        listener.onDone();
    }

    /**
     * Saves the checkbox state first, so a ticked box sends later runRewardedOrSkip calls straight
     * to the ad. The caller's listener then runs only when showRewardedAd reports done.
     */
    private void onVideoAdConfirmed(BottomSheetDialog sheetDialog, SmoothCheckBox cb, SimpleActionListener listener, View v) {
        sheetDialog.dismiss();
        new PrefsStore(context).setRewardAdWarned(cb.isChecked());
        showRewardedAd(new SimpleActionListener() {
            @Override
            public void onDone() {
                runCallback(listener);
            }
        });
    }

    /**
     * Closing here skips the ad, and the caller's listener is never called on this path.
     */
    private static void dismissVideoSheet(BottomSheetDialog sheetDialog, View v) {
        sheetDialog.dismiss();
    }

    /**
     * Tapping the checkbox row always ticks the box, with animation, and never clears it.
     */
    private static void toggleVideoCheckbox(SmoothCheckBox cb, View v) {
        cb.setChecked(true, true);
    }

    /**
     * Emptiness is tested on the trimmed text, but the name is stored as typed, surrounding spaces
     * included. The follow-up sheet is opened before this one is dismissed, and it reads the
     * playlists after the insert, so the new playlist already appears.
     */
    private void onCreatePlaylistClicked(EditText editText, Boolean fromDownload, TrackItem item, BottomSheetDialog sheetDialog, View v) {
        if (!editText.getText().toString().trim().isEmpty()) {
            playlists.addPlaylist(editText.getText().toString(), fromDownload);
            Toast.makeText(context, context.getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
            showAddToPlaylistSheet(item, fromDownload);
            sheetDialog.dismiss();
        } else {
            // A blank name keeps the sheet open so the user can type again.
            Toast.makeText(context, context.getString(R.string.enter_playlist_name), Toast.LENGTH_SHORT).show();
        }
    }

    private static void dismissAddPlaylistSheet(BottomSheetDialog sheetDialog, View v) {
        sheetDialog.dismiss();
    }

    /**
     * CLEAR_TOP brings back an existing MainActivity in the task and removes the screens above it.
     * The current activity is finished as well.
     */
    private void goToMain(Dialog dialog, View v) {
        dialog.dismiss();
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * An empty AppConfig.updateLink falls back to the store listing built from this app's package
     * name. The activity is finished after the viewer is launched.
     */
    private void openStoreForUpdate(BottomSheetDialog sheetDialog, View v) {
        sheetDialog.dismiss();
        String appUri = AppConfig.updateLink;
        if (appUri.equals("")) appUri = "http://play.google.com/store/apps/details?id=" + context.getPackageName();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(appUri));
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * Acts only when the caller passed isCancel as true; otherwise the tap does nothing and the
     * non-cancelable sheet stays up. On the first launch it goes to LoginActivity and clears the
     * first-open flag, so later launches land in MainActivity instead.
     */
    private void onExitOrCancel(boolean isCancel, View v) {
        if (isCancel) {
            PrefsStore utils = new PrefsStore(context);
            Intent intent;
            if (utils.isFirstOpen()) {
                utils.setFirstOpen(false);
                intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from", "");
            } else
                intent = new Intent(context, MainActivity.class);

            context.startActivity(intent);
            ((Activity) context).finish();
        }
    }

    /**
     * Closes the current activity without launching anything else.
     */
    private void exitApp(View v) {
        ((Activity) context).finish();
    }

    /**
     * Logout confirmation on the same layout as the update sheet, with the layout's default texts.
     * Unlike the update sheet, it keeps the default cancelable behaviour.
     */
    private void showLogoutSheet(PrefsStore utils) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View bottomview = inflater.inflate(R.layout.layout_bottom_logout, null);
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(context);
        sheetDialog.setContentView(bottomview);
        sheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        sheetDialog.show();
        MaterialButton btn_logout = sheetDialog.findViewById(R.id.btn_bottom_logout);
        MaterialButton btn_cancel = sheetDialog.findViewById(R.id.btn_bottom_cancel);
        btn_logout.setOnClickListener(v -> confirmLogout(sheetDialog, utils, v));
        btn_cancel.setOnClickListener(v -> dismissSheet(sheetDialog, v));
    }

    // Shows an interstitial on every n-th call, otherwise hands control straight back to the caller
    public void showInterstitialAd(int position, String type) {
        // An ad is considered only when interstitials are on, consent allows requests, and the
        // user is either unsubscribed or on a plan with isAdOn set. Otherwise the callback runs at
        // once with the same position and type.
        if (AppConfig.isInterstitialAdOn && (!new PrefsStore(context).isSubscribed() || new PrefsStore(context).isAdOn())
                && new AdConsent(context).canRequestAds()) {
            // AppConfig.adCount is static, so the spacing counts calls across the whole app. With
            // interstitialAdClicks of 3, calls 1 and 2 pass straight through and call 3 shows an
            // ad. interstitialAdClicks must not be 0, as the modulo would then throw.
            AppConfig.adCount = AppConfig.adCount + 1;
            if (AppConfig.adCount % AppConfig.interstitialAdClicks == 0) {
                // Each case works the same way for its network. Whether the ad closes, fails or is
                // missing, the loader's static slot is cleared, a new ad starts loading for next
                // time, and adCallback.onMessage resumes the caller's action. The configured
                // string must equal a label exactly.
                switch (AppConfig.interstitialAdNetwork) {
                    case "Zenvovel":
                        ZenvovelInterstitialLoader zenvovelLoader = new ZenvovelInterstitialLoader(context);
                        if (zenvovelLoader.getInterstitialAd() != null && zenvovelLoader.getInterstitialAd().isAvailable()) {
                            // The listener is attached just before showAd, so this call's position
                            // and type reach the close and failure callbacks.
                            zenvovelLoader.getInterstitialAd().setListener(new InterstitialAd.Listener() {
                                @Override
                                public void onInterstitialDismissed(InterstitialAd ad) {
                                    ZenvovelInterstitialLoader.setInterstitialAd(null);
                                    zenvovelLoader.loadAd();
                                    adCallback.onMessage(position, type);
                                }

                                @Override
                                public void onInterstitialFailedToLoad(InterstitialAd ad, AdError error) {
                                    ZenvovelInterstitialLoader.setInterstitialAd(null);
                                    zenvovelLoader.loadAd();
                                    adCallback.onMessage(position, type);
                                }

                                @Override
                                public void onInterstitialFailedToShow(InterstitialAd ad, AdError error) {
                                    ZenvovelInterstitialLoader.setInterstitialAd(null);
                                    zenvovelLoader.loadAd();
                                    adCallback.onMessage(position, type);
                                }

                                @Override
                                public void onInterstitialClicked(InterstitialAd ad) { }

                                @Override
                                public void onInterstitialImpression(InterstitialAd ad) { }

                                @Override
                                public void onInterstitialLoaded(InterstitialAd ad) { }

                                @Override
                                public void onInterstitialShown(InterstitialAd ad) { }
                            });
                            zenvovelLoader.getInterstitialAd().showAd();
                        } else {
                            // No ad ready: the slot is cleared and reloaded, and the caller
                            // continues without an ad.
                            ZenvovelInterstitialLoader.setInterstitialAd(null);
                            zenvovelLoader.loadAd();
                            adCallback.onMessage(position, type);
                        }
                        break;
                    case "Admob":
                    // Facebook shares the AdMob path, since that network is reached through AdMob
                    // mediation, as the extras in createBannerAd show.
                    case "Facebook":
                        AdMobInterstitialLoader admobLoader = new AdMobInterstitialLoader(context);
                        // Only a null check here: any ad the loader holds is shown directly.
                        if (admobLoader.getInterstitialAd() != null) {
                            admobLoader.getInterstitialAd().setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    AdMobInterstitialLoader.setInterstitialAd(null);
                                    admobLoader.loadAd();
                                    adCallback.onMessage(position, type);
                                    super.onAdDismissedFullScreenContent();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                    AdMobInterstitialLoader.setInterstitialAd(null);
                                    admobLoader.loadAd();
                                    adCallback.onMessage(position, type);
                                    super.onAdFailedToShowFullScreenContent(adError);
                                }
                            });
                            // show takes an Activity, hence the context cast.
                            admobLoader.getInterstitialAd().show((Activity) context);
                        } else {
                            AdMobInterstitialLoader.setInterstitialAd(null);
                            admobLoader.loadAd();
                            adCallback.onMessage(position, type);
                        }
                        break;
                    case "AppLovins MAX":
                        AppLovinInterstitialLoader appLovinLoader = new AppLovinInterstitialLoader(context);
                        if (appLovinLoader.getInterstitialAd() != null && appLovinLoader.getInterstitialAd().isReady()) {
                            appLovinLoader.getInterstitialAd().setListener(new MaxAdListener() {
                                @Override
                                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                                    AppLovinInterstitialLoader.setInterstitialAd(null);
                                    appLovinLoader.loadAd();
                                    adCallback.onMessage(position, type);
                                }

                                @Override
                                public void onAdHidden(MaxAd ad) {
                                    AppLovinInterstitialLoader.setInterstitialAd(null);
                                    appLovinLoader.loadAd();
                                    adCallback.onMessage(position, type);
                                }

                                @Override
                                public void onAdLoadFailed(String adUnitId, MaxError error) {
                                    AppLovinInterstitialLoader.setInterstitialAd(null);
                                    appLovinLoader.loadAd();
                                    adCallback.onMessage(position, type);
                                }

                                @Override
                                public void onAdClicked(MaxAd ad) { }

                                @Override
                                public void onAdDisplayed(MaxAd ad) { }

                                @Override
                                public void onAdLoaded(MaxAd ad) { }
                            });
                            appLovinLoader.getInterstitialAd().showAd();
                        } else {
                            AppLovinInterstitialLoader.setInterstitialAd(null);
                            appLovinLoader.loadAd();
                            adCallback.onMessage(position, type);
                        }
                        break;
                    case "StartApp":
                        StartAppInterstitialLoader startAppLoader = new StartAppInterstitialLoader(context);
                        if (startAppLoader.getInterstitialAd() != null && startAppLoader.getInterstitialAd().isReady()) {
                            // StartApp takes its display listener as the showAd argument, so
                            // attaching it and showing happen in one call.
                            startAppLoader.getInterstitialAd().showAd(new AdDisplayListener() {
                                @Override
                                public void adHidden(Ad ad) {
                                    StartAppInterstitialLoader.setInterstitialAd(null);
                                    startAppLoader.loadAd();
                                    adCallback.onMessage(position, type);
                                }

                                @Override
                                public void adNotDisplayed(Ad ad) {
                                    StartAppInterstitialLoader.setInterstitialAd(null);
                                    startAppLoader.loadAd();
                                    adCallback.onMessage(position, type);
                                }

                                @Override
                                public void adClicked(Ad ad) { }

                                @Override
                                public void adDisplayed(Ad ad) { }
                            });
                        } else {
                            StartAppInterstitialLoader.setInterstitialAd(null);
                            startAppLoader.loadAd();
                            adCallback.onMessage(position, type);
                        }
                        break;
                    case "Unity Ads":
                        UnityInterstitialLoader unityLoader = new UnityInterstitialLoader();
                        // Unity readiness is a static flag rather than an ad object. resetLoaded
                        // clears it before the next load.
                        if (UnityInterstitialLoader.isLoaded) {
                            UnityAds.show((Activity) context, AppConfig.interstitialAdId, new IUnityAdsShowListener() {
                                @Override
                                public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                                    UnityInterstitialLoader.resetLoaded();
                                    unityLoader.loadAd();
                                    adCallback.onMessage(position, type);
                                }

                                @Override
                                public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                                    UnityInterstitialLoader.resetLoaded();
                                    unityLoader.loadAd();
                                    adCallback.onMessage(position, type);
                                }

                                @Override
                                public void onUnityAdsShowClick(String s) { }

                                @Override
                                public void onUnityAdsShowStart(String s) { }
                            });
                        } else {
                            UnityInterstitialLoader.resetLoaded();
                            unityLoader.loadAd();
                            adCallback.onMessage(position, type);
                        }
                        break;
                }
            } else {
                // Between the n-th calls the action continues without an ad.
                adCallback.onMessage(position, type);
            }
        } else {
            adCallback.onMessage(position, type);
        }
    }

    /**
     * Starts only the SDKs named in bannerAdNetwork or interstitialAdNetwork, each behind its own
     * is...() check. rewardAdNetwork is not consulted here, so a network used only for rewarded
     * ads is not started by this method.
     */
    public void initAdSdks() {

        if(isAdmobOrFacebook()) {
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) { }
            });
        }
        if(isStartApp()) {
            // StartApp's splash ad is disabled right after init. User consent is recorded with the
            // current time and the result of AdConsent.canRequestAds.
            StartAppSDK.init(context, AppConfig.startAppId, false);
            StartAppAd.disableSplash();
            StartAppSDK.setTestAdsEnabled(true);
            StartAppSDK.setUserConsent(context, "pas", System.currentTimeMillis(), new AdConsent(context).canRequestAds());
        }
        if(isAppLovin()) {
            // The isInitialized guard keeps repeated calls from re-initialising. The MAX mediation
            // provider and the test device list are set only on that first init.
            if (!AppLovinSdk.getInstance(context).isInitialized()) {
                AppLovinSdk.initializeSdk(context);
                AppLovinSdk.getInstance(context).setMediationProvider("max");
                AppLovinSdk.getInstance(context).getSettings().setTestDeviceAdvertisingIds(Arrays.asList("YOUR_TEST_DEVICE_ID_1",
                        "YOUR_TEST_DEVICE_ID_2"));
            }
        }
        if (isZenvovel()) {
            // The same guard keeps repeated calls from initialising this SDK twice.
            if(!ZenvovelSdk.isInitialized())
                ZenvovelSdk.initialize(context, AppConfig.zenvovelAppId);
        }
        if (isUnityAds()) {
            UnityAds.initialize(context, AppConfig.unityAppId, true, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() { }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) { }
            });
        }
    }

    /**
     * These checks decide which SDKs initAdSdks starts. The strings must match the case labels in
     * showInterstitialAd and createBannerAd, including the "AppLovins MAX" spelling.
     */
    public boolean isAdmobOrFacebook() {
        return (AppConfig.bannerAdNetwork.equals("Admob") || AppConfig.interstitialAdNetwork.equals("Admob")
                || AppConfig.bannerAdNetwork.equals("Facebook") || AppConfig.interstitialAdNetwork.equals("Facebook"));
    }

    public boolean isStartApp() {
        return (AppConfig.bannerAdNetwork.equals("StartApp") || AppConfig.interstitialAdNetwork.equals("StartApp"));
    }

    public boolean isAppLovin() {
        return (AppConfig.bannerAdNetwork.equals("AppLovins MAX") || AppConfig.interstitialAdNetwork.equals("AppLovins MAX"));
    }

    public boolean isZenvovel() {
        return (AppConfig.bannerAdNetwork.equals("Zenvovel") || AppConfig.interstitialAdNetwork.equals("Zenvovel"));
    }

    public boolean isUnityAds() {
        return (AppConfig.bannerAdNetwork.equals("Unity Ads") || AppConfig.interstitialAdNetwork.equals("Unity Ads"));
    }

    /**
     * Before API 33 notifications need no runtime permission, so the result there is true.
     */
    public Boolean hasNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Unless the database already marks the id as downloaded, queues the song with DownloadService
     * under a generated name in a temp folder of app-specific external storage. It then reports
     * the download to the backend separately.
     */
    public void downloadSong(TrackItem item) {
        final File file = new File(context.getExternalFilesDir("").getAbsolutePath() + File.separator + "/temp");
        // The temp folder is created on first use; mkdirs also makes any missing parents.
        if (!file.exists()) {
            file.mkdirs();
        }
        Random rand = new Random();
        String tempVal = System.currentTimeMillis() + "";
        // The name is a random number below 999999 followed by five clock digits. For time
        // 1234567890123 the last six digits are 890123 and their first five are 89012, so random
        // 4821 gives 482189012.mp3. The random part is not zero-padded, so names vary in length.
        final File mp3file = new File(file, rand.nextInt(999999) + (tempVal.substring(tempVal.length() - 6)).substring(0, 5) + ".mp3");
        if (playlists.isDownloaded(item.getId())) {
            Toast.makeText(context, context.getResources().getString(R.string.already_download), Toast.LENGTH_SHORT).show();
        } else {
            String uri = item.getUrl();
            DownloadService.getInstance();
            // START is sent when DownloadService reports no download running, and ADD otherwise.
            // The extras are identical, so only the action tells the service which case applies.
            if(!DownloadService.isDownloading()) {
                Intent intent = new Intent(context, DownloadService.class);
                intent.setAction("com.mydownload.action.START");
                intent.putExtra("downloadUrl", uri);
                intent.putExtra("file_path", file.toString());
                intent.putExtra("file_name", mp3file.getName());
                intent.putExtra("item", item);
                context.startService(intent);
            } else {
                Intent intent = new Intent(context, DownloadService.class);
                intent.setAction("com.mydownload.action.ADD");
                intent.putExtra("downloadUrl", uri);
                intent.putExtra("file_path", file.toString());
                intent.putExtra("file_name", mp3file.getName());
                intent.putExtra("item", item);
                context.startService(intent);
            }
            // Reports the download on a background thread with only the song id as post_id. The
            // response is not read, so a failed report does not affect the local download.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    return sendDownloadRequest((String[]) objects);
                }
                protected String sendDownloadRequest(String... strings) {
                    HttpHelper.request("https://musicapp.example/online_mp3_app/api/v1/song_download",
                            buildRequest("https://musicapp.example/online_mp3_app/api/v1/song_download", 0, "", item.getId(), "", "", "", "", "", "", "", "", "", "", "", "", "", null));
                    return null;
                }
            }.execute(new String[0]);
        }
    }

    /**
     * Online songs are shared as plain text with the artist and a store link built from the
     * package name. Local songs are shared as an audio stream of their content URI, and any
     * failure there is printed and dropped.
     */
    public void shareSong(TrackItem item, Boolean isOnlineSong) {
        if (isOnlineSong) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_song));
            share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.listening) + " - " + item.getArtist()
                    + "\n\nvia " + context.getResources().getString(R.string.app_name)
                    + " - http://play.google.com/store/apps/details?id=" + context.getPackageName());
            context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_song)));
        } else {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("audio/mp3");
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(item.getUrl()));
                share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.listening) + " - " + item.getArtist()
                        + "\n\nvia " + context.getResources().getString(R.string.app_name)
                        + " - http://play.google.com/store/apps/details?id=" + context.getPackageName());
                context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_song)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends the album id as the last path segment of the media store's album-art URI.
     * loadSongsFromMediaStore uses it for each track's artwork.
     */
    public Uri albumArtUri(long paramInt) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), paramInt);
    }

    /**
     * Builds the body for every backend call: the RequestSigner fields become a JSON object,
     * package_name is added, and the endpoint string picks the extra fields. Callers pass empty
     * strings for unused parameters. Several parameters do double duty: text carries amounts,
     * search text and the gateway; refId carries nonces and payment or social ids; planId also
     * carries playlist_id; name carries the suggestion title or session name.
     */
    public RequestBody buildRequest(String url, int id, String refId, String postId, String text, String type,
                                    String catId, String albumId, String artistId, String planId, String rate,
                                    String mail, String password, String name, String phone, String userId,
                                    String message, File imagePath) {
        // The signer's serialised fields form the base of every JSON payload, so all endpoints
        // receive them.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(new RequestSigner());
        jsonObject.addProperty("package_name", context.getPackageName());
        switch (url) {
            case "https://musicapp.example/online_mp3_app/api/v1/signup":
                jsonObject.addProperty("name", name);
                jsonObject.addProperty("email", mail);
                jsonObject.addProperty("password", password);
                jsonObject.addProperty("phone", phone);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/social_login":
                // Capitalises the first letter of the device brand and keeps the rest, so samsung
                // becomes Samsung. This step assumes the brand has at least one character.
                String logo = android.os.Build.BRAND;
                char[] titleChar = logo.toCharArray();
                titleChar[0] = Character.toUpperCase(titleChar[0]);
                logo = new String(titleChar);
                jsonObject.addProperty("name", name);
                jsonObject.addProperty("email", mail);
                jsonObject.addProperty("social_id", refId);
                jsonObject.addProperty("login_type", type);
                jsonObject.addProperty("brand", logo);
                jsonObject.addProperty("model", android.os.Build.MODEL);
                jsonObject.addProperty("platform", "Android");
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/login":
                // Same brand capitalisation as the social-login case, sent together with the email
                // and password.
                String tags = android.os.Build.BRAND;
                char[] tagArray = tags.toCharArray();
                tagArray[0] = Character.toUpperCase(tagArray[0]);
                tags = new String(tagArray);
                jsonObject.addProperty("email", mail);
                jsonObject.addProperty("password", password);
                jsonObject.addProperty("brand", tags);
                jsonObject.addProperty("model", android.os.Build.MODEL);
                jsonObject.addProperty("platform", "Android");
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/forgot_password":
                jsonObject.addProperty("email", mail);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/app_details":
                jsonObject.addProperty("os_name", "android");
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/user_device_limit_reached":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("plan_id", planId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/home_slider_songs":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("slider_id", catId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/home_collections":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("id", catId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/braintree_checkout":
                jsonObject.addProperty("payment_amount", text);
                jsonObject.addProperty("payment_nonce", refId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/razorpay_order_id_get":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("amount", text);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/transaction_add":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("plan_id", planId);
                jsonObject.addProperty("payment_id", refId);
                jsonObject.addProperty("payment_gateway", text);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/stripe_token_get":
                jsonObject.addProperty("amount", text);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/transaction_list":
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/profile":
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/profile_update":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("name", name);
                jsonObject.addProperty("email", mail);
                jsonObject.addProperty("password", password);
                jsonObject.addProperty("phone", phone);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/check_user_plan":
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/home":
                jsonObject.addProperty("user_id", userId);
                // songs_ids is sent only when postId is non-empty. postId must not be null here,
                // because equals is called on it.
                if (!postId.equals("")) {
                    jsonObject.addProperty("songs_ids", postId);
                }
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/get_payu_hash":
                jsonObject.addProperty("hashdata", text);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/user_suggestions":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("title", name);
                jsonObject.addProperty("message", message);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/latest_songs":
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/trending_songs":
                jsonObject.addProperty("user_id", userId);
                break;
            case "all_songs":
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/song_favourite":
                jsonObject.addProperty("post_id", postId);
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/user_reports":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("post_id", postId);
                jsonObject.addProperty("message", message);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/song_rate":
                jsonObject.addProperty("post_id", postId);
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("rate", rate);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/song_view":
                jsonObject.addProperty("post_id", postId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/song_download":
                jsonObject.addProperty("post_id", postId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/song_by_album":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("album_id", albumId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/song_by_artists":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("artist_id", artistId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/song_by_category":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("category_id", catId);
                break;
            // The playlist id arrives in the planId parameter.
            case "https://musicapp.example/online_mp3_app/api/v1/song_by_playlist":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("playlist_id", planId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/user_favourite_songs":
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/search":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("search_text", text);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/user_active_device_list":
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/logout_user_remotely":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("user_session_name", name);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/account_delete":
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/search_single":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("search_text", text);
                jsonObject.addProperty("search_type", type);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/home_recently_songs":
                jsonObject.addProperty("songs_ids", postId);
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://musicapp.example/online_mp3_app/api/v1/song_details":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("song_id", postId);
                break;
        }
        // The body type depends on the endpoint. Suggestions always carry an image part, so
        // imagePath must be non-null for them. profile_update adds user_image only when a file is
        // given. Everything else is a multipart form with a single data field holding the Base64
        // text of the JSON.
        if (url.equals("https://musicapp.example/online_mp3_app/api/v1/user_suggestions")) {
            MediaType MEDIA_TYPE = MediaType.parse("image/*");
            return new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("image", imagePath.getName(), RequestBody.create(MEDIA_TYPE, imagePath))
                    .addFormDataPart("data", RequestSigner.base64Encode(jsonObject.toString()))
                    .build();
        } else if (url.equals("https://musicapp.example/online_mp3_app/api/v1/profile_update") && imagePath != null) {
            MediaType MEDIA_TYPE = MediaType.parse("image/*");
            return new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("user_image", imagePath.getName(), RequestBody.create(MEDIA_TYPE, imagePath))
                    .addFormDataPart("data", RequestSigner.base64Encode(jsonObject.toString()))
                    .build();
        } else if (url.equals("https://musicapp.example/mos")) {
            // This endpoint gets a url-encoded form instead: current time in milliseconds, the
            // default locale's country and language, and the short time-zone name. The JSON built
            // above is not sent.
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String country = locale.getCountry();
            TimeZone timeZone = TimeZone.getDefault();
            String offset = timeZone.getDisplayName(false, TimeZone.SHORT);
            return new FormBody.Builder()
                    .add("pjmn", System.currentTimeMillis() + "")
                    .add("a", country)
                    .add("tgyy", language)
                    .add("wg", offset)
                    .build();
        } else {
            return new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("data", RequestSigner.base64Encode(jsonObject.toString()))
                    .build();
        }
    }

    /**
     * Rebuilds the static AppConfig.deviceSongs from every audio row in the media store, sorted by
     * title ascending. The list is cleared first, so a null cursor or an empty result leaves it
     * empty. Reading needs the permission that requestAudioPermission asks for.
     */
    public void loadSongsFromMediaStore() {
        /* Initialize the list */
        AppConfig.deviceSongs.clear();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                null, null, "title ASC");
        //Query media store for audio files
        if (cursor != null) {
            // moveToFirst places the cursor on the first row. The loop then reads one row per pass
            // and stops when moveToNext fails.
            if (cursor.moveToFirst()) {
                while (true) {
                    /* Id */
                    String id = String.valueOf(cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Media._ID)));
                    /* Title */
                    String title = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.TITLE));
                    /* Artist name */
                    String artist = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ARTIST));

                    // The playable URL is the audio content URI with the row id appended, so id 42
                    // gives a URI ending in /42. Playback and sharing therefore go through the
                    // content resolver rather than a file path.
                    String songPath = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString();

                    String artPath = albumArtUri(cursor
                            .getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))).toString();
                    // Title and artist are joined with an HTML-style break tag, which only has an
                    // effect where the text is rendered as HTML.
                    String desc = context.getString(R.string.title) + " - " +
                            title + "</br>" + context.getString(R.string.artist)
                            + " - " + artist;
                    // Local tracks get empty and zero placeholders for the remaining TrackItem
                    // fields and false for the last flag.
                    TrackItem item = new TrackItem(id, artist, songPath, artPath, title, desc, "",
                            "0", "0", "0", false);
                    AppConfig.deviceSongs.add(item);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            // Closed only after every row has been read.
            cursor.close();
        }
        long endMs = System.currentTimeMillis();
    }

    /**
     * Resolves an image URI to a file path in up to three steps. First, a documents-provider id is
     * looked up in the images table. Second, the DATA column of the URI itself is read. Last, the
     * URI's own path is used. Any exception in the first step, such as a non-document URI or an id
     * without a colon, moves on to the second.
     */
    public String getPathFromUri(Uri paramUri) {
        try {
            String docID = DocumentsContract.getDocumentId(paramUri);
            // Document ids have the form type:number, so image:1234 yields 1234 for the _ID
            // lookup.
            String id = docID.split(":")[1];
            final String[] projection = {MediaStore.Images.Media.DATA};
            final String imgSoruce = MediaStore.Images.Media._ID + "=?";
            final Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, imgSoruce,
                    new String[]{id}, null);
            // A document URI with no matching image row returns this empty string instead of
            // trying the later steps.
            String filePath = "";
            int columnIndex = cursor.getColumnIndex(projection[0]);
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (paramUri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(paramUri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String s = cursor.getString(column_index);
            cursor.close();
            // When the provider returns no DATA value, the first column of the URI's own row is
            // taken as a document id. The text after its last colon is used as an image _ID, and
            // that row's DATA becomes the result, which can still be null.
            if (s == null) {
                Cursor cursor1 = context.getContentResolver().query(paramUri, null, null, null, null);
                String documentId = null;
                if (cursor1 != null) {
                    cursor1.moveToFirst();
                    documentId = cursor1.getString(0);
                    documentId = documentId.substring(documentId.lastIndexOf(":") + 1);
                    cursor1.close();
                }
                cursor1 = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, MediaStore.Images.Media._ID + " = ? ", new String[]{documentId}, null);
                String imagePath = null;
                if (cursor1 != null) {
                    cursor1.moveToFirst();
                    imagePath = cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor1.close();
                }
                return imagePath;
            } else return s;
        }
        // Reached only when the resolver returns no cursor for the URI.
        return paramUri.getPath();
    }

    /**
     * Checks the audio read permission for the API level and requests it when missing:
     * READ_MEDIA_AUDIO from API 33, READ_EXTERNAL_STORAGE from API 29 to 32,
     * WRITE_EXTERNAL_STORAGE below that. False means a request is now pending, and the answer
     * arrives in the activity's onRequestPermissionsResult under paramInt.
     */
    public Boolean requestAudioPermission(int paramInt) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(
                        new String[]{Manifest.permission.READ_MEDIA_AUDIO},
                        paramInt);
                return false;
            } else
                return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        paramInt);
                return false;
            } else
                return true;
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        paramInt);
                return false;
            } else
                return true;
        }
    }

    /**
     * Same pattern as requestAudioPermission, but for images (READ_MEDIA_IMAGES from API 33) with
     * the fixed request code 102. The activity's result handler must match on that code.
     */
    public Boolean requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) !=
                    PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                        102);
                return false;
            } else
                return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        102);
                return false;
            } else
                return true;
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        102);
                return false;
            } else
                return true;
        }
    }

    /**
     * Both values are cut to whole seconds before dividing, so the result moves in one-second
     * steps. Example: 90500 ms of 181000 ms gives 90 / 181 * 100 = 49.7, returned as 49. A total
     * under 1000 ms divides by zero in floating point, giving 0 when current is also under a
     * second and Integer.MAX_VALUE otherwise.
     */
    public int percentProgress(long current, long total) {
        int progressPerc = (int) (current / 1000);
        int totalPerc = (int) (total / 1000);
        double percent = ((double) progressPerc / (double) totalPerc) * 100;
        return Double.valueOf(percent).intValue();
    }

    /**
     * Inverse of percentProgress, used for seeking. 50 percent of 181000 ms gives 181 s * 50 / 100
     * = 90 s, returned as 90000 ms. Casting progress to long keeps the product from overflowing
     * int.
     */
    public long progressToTimer(int progress, long total) {
        int totalSec = (int) (total / 1000);
        long length = (long) progress * totalSec / 100;
        return length * 1000;
    }

    /**
     * Explains a video ad before it plays. Continue stores the checkbox state and then shows the
     * rewarded ad. Cancel only closes the sheet, so the listener never runs on that path.
     */
    public void showVideoAdSheet(SimpleActionListener listener) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View bottomview = inflater.inflate(R.layout.layout_bottom_videoad, null);
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(context);
        sheetDialog.setContentView(bottomview);
        sheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        sheetDialog.show();
        // The continue button is found under the logout layout's btn_bottom_logout id.
        MaterialButton btn_continue = sheetDialog.findViewById(R.id.btn_bottom_logout);
        MaterialButton btn_cancel = sheetDialog.findViewById(R.id.btn_bottom_cancel);
        SmoothCheckBox cb_videoad = sheetDialog.findViewById(R.id.cb_videoad);
        LinearLayout ll_checkbox = sheetDialog.findViewById(R.id.ll_checkbox);
        btn_continue.setOnClickListener(v -> onVideoAdConfirmed(sheetDialog, cb_videoad, listener, v));
        btn_cancel.setOnClickListener(v -> dismissVideoSheet(sheetDialog, v));
        ll_checkbox.setOnClickListener(v -> toggleVideoCheckbox(cb_videoad, v));
    }

    /**
     * Signed-in users get the logout confirmation sheet. Others are sent to LoginActivity with
     * "from" set to "app", and the current screen is not finished.
     */
    public void showLoginOrSheet() {
        PrefsStore utils = new PrefsStore(context);
        if(utils.isLoggedIn())
            showLogoutSheet(utils);
        else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("from", "app");
            context.startActivity(intent);
        }
    }

    /**
     * Returns whatever night-mode value PrefsStore holds, unchanged.
     */
    public String getNightMode() {
        PrefsStore utils = new PrefsStore(context);
        return utils.getNightMode();
    }

    /**
     * Formats milliseconds with two-digit minutes and seconds, adding an hours part only when it
     * is non-zero. Example: 3725000 ms gives 1 hour, 2 minutes, 5 seconds, so 1:02:05; 65000 ms
     * gives 01:05.
     */
    public String formatTime(long time) {
        long currentDuration = time;
        int hours = (int) (currentDuration / (1000 * 60 * 60));
        int minutes = (int) (currentDuration % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((currentDuration % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        String timerString = "";
        String secondsString = "";
        if (hours != 0) {
            timerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        timerString = timerString + (minutes < 10 ? "0" + minutes : "" + minutes) + ":" + secondsString;
        return timerString;
    }

    /**
     * Like formatTime, except that the total length decides whether hours appear, so position and
     * duration share one layout. Example: 65000 ms within a 3725000 ms track gives 0:01:05. A
     * total of zero or less returns 0:00 whatever the position.
     */
    public String formatDuration(long time, long total) {
        if (total > 0) {
            long totalDuration = total;
            long currentDuration = time;
            int hours = (int) (currentDuration / (1000 * 60 * 60));
            int minutes = (int) (currentDuration % (1000 * 60 * 60)) / (1000 * 60);
            int seconds = (int) ((currentDuration % (1000 * 60 * 60)) % (1000 * 60) / 1000);
            String timerString = "";
            String secondsString = "";
            // the hour part is shown whenever the total length reaches an hour
            if ((int) (totalDuration / (1000 * 60 * 60)) != 0) {
                timerString = hours + ":";
            }
            if (seconds < 10) {
                secondsString = "0" + seconds;
            } else {
                secondsString = "" + seconds;
            }
            timerString = timerString + (minutes < 10 ? "0" + minutes : "" + minutes) + ":" + secondsString;
            return timerString;
        } else
            return "0:00";
    }

    /**
     * Abbreviates counts. floor(log10) gives the digit count minus one, and each group of three
     * digits picks a suffix. 1500 gives 3, group 1, 1500 / 10^3 = 1.5, so 1.5k; 1234567 gives
     * 1.2M; 999 stays 999. Zero gives negative infinity and a negative number gives NaN; both fall
     * through to the plain pattern, printing 0 or, say, -5.
     */
    public String formatCount(Number number) {
        char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = number.longValue();
        int value = (int) Math.floor(Math.log10(numValue));
        int base = value / 3;
        if (value >= 3 && base < suffix.length) {
            return new DecimalFormat("#0.0").format(numValue / Math.pow(10, base * 3)) + suffix[base];
        } else {
            return new DecimalFormat("#,##0").format(numValue);
        }
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status bar, which
     * setStatusBarColor needs. In light mode the light-status-bar flag makes the icons dark for
     * contrast. setSystemUiVisibility replaces any visibility flags already set.
     */
    public void setStatusBarPrimary(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(context.getResources().getColor(R.color.bg_toolbar));
        if (!isDarkMode())
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Same steps as setStatusBarPrimary, but colours the bar with colorPrimaryDark.
     */
    public void setStatusBarTransparent(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
        if (!isDarkMode())
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Uses the system display metrics rather than the context's. 16 dp at 480 dpi is 16 * 3 = 48
     * px, rounded to the nearest pixel.
     */
    public int dpToPx(float dp) {
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Splits the screen width into equal columns, with a gap before, between and after them.
     * Example: 1080 px wide, 3 columns, 8 dp padding at density 3 (24 px): (1080 - 4 * 24) / 3 =
     * 328 px. column must be positive.
     */
    public int calcColumnWidth(int column, int padding) {
        float padding_in_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, context.getResources().getDisplayMetrics());
        return (int) ((getScreenWidth() - ((column + 1) * padding_in_px)) / column);
    }

    /**
     * Reads the default display's size in pixels. The height is read too, but only the width is
     * returned.
     */
    public int getScreenWidth() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        size.x = display.getWidth();
        size.y = display.getHeight();
        int width = size.x;
        return width;
    }

    public int getScreenHeight() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        size.x = display.getWidth();
        size.y = display.getHeight();
        int height = size.y;
        return height;
    }

    /**
     * Switches the window to right-to-left only when the isRTL string resource is exactly "true".
     */
    public void setRtlDirection(Window window) {
        if (context.getResources().getString(R.string.isRTL).equals("true"))
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Native-ad gate using only the flag and consent, without the subscription test used for
     * banners and interstitials. Consent is checked with the passed context, not the field.
     */
    public boolean shouldShowAd(Context context) {
        return AppConfig.isNativeAdOn && new AdConsent(context).canRequestAds();
    }

    /**
     * setCornerRadii takes four x/y pairs in clockwise order from top-left, which is why
     * bottom-right comes before bottom-left. Each corner uses one radius for both axes.
     */
    public GradientDrawable createRoundedDrawable(int color, float topLeft, float topRight, float bottomLeft, float bottomRight) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.mutate();
        shape.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        return shape;
    }

    /**
     * A launch intent exists only when the YouTube app is installed and can be launched.
     */
    public boolean isYoutubeInstalled() {
        Intent i = context.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
        return i != null;
    }

    /**
     * Adds a banner view for the configured network to bannerFrame, starts loading it and returns
     * it so the caller can manage its lifecycle. Null is returned when offline, when banners are
     * off, when the user is subscribed without isAdOn, when consent is missing, or when the
     * network string matches no case.
     */
    public Object createBannerAd(LinearLayout bannerFrame) {
        if(isOnline() && AppConfig.isBannerAdOn && (!new PrefsStore(context).isSubscribed() || new PrefsStore(context).isAdOn()) &&
                (new AdConsent(context).canRequestAds())) {
            switch (AppConfig.bannerAdNetwork) {
                case "Admob":
                case "Facebook":
                    Bundle extras = new Bundle();
                    AdView adView = new AdView(context);
                    AdRequest request;
                    // Facebook mediation extras are added unless the interstitial network is
                    // Admob. The extras bundle itself is empty.
                    if (AppConfig.interstitialAdNetwork.equals("Admob"))
                        request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                    else
                        request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).addNetworkExtrasBundle(FacebookMediationAdapter.class, extras)
                                .build();
                    adView.setAdUnitId(AppConfig.bannerAdId);
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    bannerFrame.addView(adView);
                    adView.loadAd(request);
                    return adView;

                case "Zenvovel":
                    BannerAd zenvovelAd = new BannerAd(context);
                    zenvovelAd.setAdSize(AdSize.HEIGHT_50);
                    zenvovelAd.setAdUnitId(AppConfig.bannerAdId);
                    bannerFrame.addView(zenvovelAd);
                    zenvovelAd.loadAd();
                    return zenvovelAd;
                case "Unity Ads":
                    // Unity banners take an Activity and a fixed 320x50 size.
                    BannerView unityAd = new BannerView((Activity) context, AppConfig.bannerAdId, new UnityBannerSize(320, 50));
                    bannerFrame.addView(unityAd);
                    unityAd.load();
                    return unityAd;
                case "AppLovins MAX":
                    MaxAdView appLovin = new MaxAdView(AppConfig.bannerAdId, context);
                    // The MAX banner is given full width and the banner_height dimension in
                    // pixels.
                    int heightPx = context.getResources().getDimensionPixelSize(R.dimen.banner_height);
                    appLovin.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
                    bannerFrame.addView(appLovin);
                    appLovin.loadAd();
                    return appLovin;
                case "StartApp":
                    Banner startApp = new Banner(context);
                    startApp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    bannerFrame.addView(startApp);
                    startApp.loadAd();
                    return startApp;
            }
        }
        return null;
    }

    /**
     * Only the active network is checked; having no active network yields false.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Runs the listener at once when rewarded ads are off or the plan excludes ads. Otherwise a
     * user who ticked the warning checkbox before goes straight to the ad, and everyone else sees
     * showVideoAdSheet first. Consent is checked later, inside showRewardedAd.
     */
    public void runRewardedOrSkip(SimpleActionListener listener) {
        if(AppConfig.isRewardedAdOn && (!new PrefsStore(context).isSubscribed() || new PrefsStore(context).isAdOn())) {
            if (new PrefsStore(context).isRewardAdWarned()) {
                showRewardedAd(new SimpleActionListener() {
                    @Override
                    public void onDone() {
                        runCallback(listener);
                    }
                });
            } else {
                showVideoAdSheet(new SimpleActionListener() {
                    @Override
                    public void onDone() {
                       runCallback(listener);
                    }
                });
            }
        } else {
            listener.onDone();
        }
    }

    /**
     * Reward callback handed to AdMob's show. It only records the reward; the dismissal handler
     * decides whether onDone runs.
     */
    private void onRewardEarned(RewardItem item) {
        rewardEarned = true;
    }

    /**
     * Plays a rewarded ad from AppConfig.rewardAdNetwork. No ad ready, a load failure or a display
     * failure runs onDone at once. A normal close runs onDone only if the network's reward
     * callback set rewardEarned. Every outcome clears the loader's slot and starts the next load,
     * and without consent onDone runs immediately.
     */
    public void showRewardedAd(SimpleActionListener listener) {
        if (!new AdConsent(context).canRequestAds()) {
            listener.onDone();
            return;
        }
        switch(AppConfig.rewardAdNetwork) {
            case "AppLovins MAX":
                AppLovinRewardedLoader loader = new AppLovinRewardedLoader(context);
                if (loader.getRewardedAd() != null && loader.getRewardedAd().isReady()) {
                    loader.getRewardedAd().setListener(new MaxRewardedAdListener() {
                        @Override
                        public void onRewardedVideoStarted(MaxAd ad) { }
                        @Override
                        public void onRewardedVideoCompleted(MaxAd ad) { }
                        @Override
                        public void onUserRewarded(MaxAd ad, MaxReward reward) {
                            rewardEarned = true;
                        }
                        @Override
                        public void onAdLoaded(MaxAd ad) { }
                        @Override
                        public void onAdDisplayed(MaxAd ad) { }
                        @Override
                        public void onAdHidden(MaxAd ad) {
                            AppLovinRewardedLoader.setRewardedAd(null);
                            loader.loadAd();
                            if (rewardEarned) listener.onDone();
                        }

                        @Override
                        public void onAdClicked(MaxAd ad) { }
                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {
                            AppLovinRewardedLoader.setRewardedAd(null);
                            loader.loadAd();
                            listener.onDone();
                        }
                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            AppLovinRewardedLoader.setRewardedAd(null);
                            loader.loadAd();
                            listener.onDone();
                        }
                    });
                    loader.getRewardedAd().showAd();
                } else {
                    AppLovinRewardedLoader.setRewardedAd(null);
                    loader.loadAd();
                    listener.onDone();
                }
                break;
            case "Zenvovel":
                ZenvovelRewardedLoader zenvovelLoader = new ZenvovelRewardedLoader(context);
                if (zenvovelLoader.getRewardedAd() != null && zenvovelLoader.getRewardedAd().isAvailable()) {
                    zenvovelLoader.getRewardedAd().setListener(new RewardedAd.Listener() {
                        @Override
                        public void onRewardedLoaded(RewardedAd ad) { }

                        @Override
                        public void onRewardedShown(RewardedAd ad) { }

                        @Override
                        public void onRewardedClicked(RewardedAd ad) { }

                        @Override
                        public void onRewardedImpression(RewardedAd ad) { }

                        @Override
                        public void onRewardedDismissed(RewardedAd ad) {
                            ZenvovelRewardedLoader.setRewardedAd(null);
                            zenvovelLoader.loadAd();
                            if (rewardEarned) listener.onDone();
                        }

                        @Override
                        public void onRewardedCompleted(RewardedAd ad, Reward reward) {
                            rewardEarned = true;
                        }

                        @Override
                        public void onRewardedFailedToLoad(RewardedAd ad, AdError error) {
                            ZenvovelRewardedLoader.setRewardedAd(null);
                            zenvovelLoader.loadAd();
                            listener.onDone();
                        }

                        @Override
                        public void onRewardedFailedToShow(RewardedAd ad, AdError error) {
                            ZenvovelRewardedLoader.setRewardedAd(null);
                            zenvovelLoader.loadAd();
                            listener.onDone();
                        }
                    });
                    zenvovelLoader.getRewardedAd().showAd();
                } else {
                    ZenvovelRewardedLoader.setRewardedAd(null);
                    zenvovelLoader.loadAd();
                    listener.onDone();
                }
                break;
            case "Admob":
            case "Facebook":
                AdMobRewardedLoader admobLoader = new AdMobRewardedLoader(context);
                if (admobLoader.getRewardedAd() != null) {
                    admobLoader.getRewardedAd().setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                            AdMobRewardedLoader.setRewardedAd(null);
                            admobLoader.loadAd();
                            listener.onDone();
                            super.onAdFailedToShowFullScreenContent(adError);
                        }
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            AdMobRewardedLoader.setRewardedAd(null);
                            admobLoader.loadAd();
                            if (rewardEarned) listener.onDone();
                            super.onAdDismissedFullScreenContent();
                        }
                    });
                    // Show the Rewarded Ads
                    admobLoader.getRewardedAd().show((Activity) context, this::onRewardEarned);
                } else {
                    AdMobRewardedLoader.setRewardedAd(null);
                    admobLoader.loadAd();
                    listener.onDone();
                }
                break;
            case "StartApp":
                StartAppRewardedLoader startAppLoader = new StartAppRewardedLoader(context);
                if (startAppLoader.getRewardedAd() != null && startAppLoader.getRewardedAd().isReady()) {
                    // StartApp's reward comes from the video listener attached below, which sets
                    // rewardEarned when the video completes. adHidden then reads that flag.
                    startAppLoader.getRewardedAd().showAd(new AdDisplayListener() {
                        @Override
                        public void adDisplayed(Ad ad) { }

                        @Override
                        public void adHidden(Ad ad) {
                            StartAppRewardedLoader.setRewardedAd(null);
                            startAppLoader.loadAd();
                            if (rewardEarned)
                                listener.onDone();
                        }

                        @Override
                        public void adClicked(Ad ad) { }

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            StartAppRewardedLoader.setRewardedAd(null);
                            startAppLoader.loadAd();
                            listener.onDone();
                        }
                    });

                    startAppLoader.getRewardedAd().setVideoListener(
                            new VideoListener() {
                                @Override
                                public void onVideoCompleted() {
                                    rewardEarned = true;
                                }
                            });
                } else {
                    StartAppRewardedLoader.setRewardedAd(null);
                    startAppLoader.loadAd();
                    listener.onDone();
                }
                break;
            case "Unity Ads":
                // Unity calls onDone on show completion and on failure alike, whatever the
                // completion state, so rewardEarned plays no part in this branch.
                UnityRewardedLoader unityLoader = new UnityRewardedLoader();
                if (UnityRewardedLoader.isLoaded) {
                    UnityAds.show((Activity) context, AppConfig.rewardedAdId, new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                            UnityRewardedLoader.resetLoaded();
                            unityLoader.loadAd();
                            listener.onDone();
                        }

                        @Override
                        public void onUnityAdsShowStart(String s) { }

                        @Override
                        public void onUnityAdsShowClick(String s) { }

                        @Override
                        public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                            UnityRewardedLoader.resetLoaded();
                            unityLoader.loadAd();
                            listener.onDone();
                        }
                    });
                } else {
                    UnityRewardedLoader.resetLoaded();
                    unityLoader.loadAd();
                    listener.onDone();
                }
                break;
        }
    }

    /**
     * Clears the local sign-in. It stops playback if a player exists, blanks the push session tag,
     * signs out of Firebase for Google logins, and resets the login flags, session and
     * subscription. It then restarts at LoginActivity in a fresh task. Callers are the
     * invalid-user dialog and a successful logoutRemotely.
     */
    public void logoutLocally(Activity activity, PrefsStore utils) {
        try {
            // Playback is stopped through the service's stop action. Any exception is printed, and
            // the sign-out continues.
            if (!(PlayerService.player == null)) {
                Intent intent = new Intent(context, PlayerService.class);
                intent.setAction("action.ACTION_STOP");
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        OneSignal.getUser().addTag("user_session", "");
        if (utils.getLoginType().equals("Google"))
            FirebaseAuth.getInstance().signOut();
        utils.setAutoLogin(false);
        utils.setLoggedIn(false);
        // With remember-me on, the current email and password values are written back into the
        // otherwise empty session.
        if(utils.isRememberMe())
            utils.saveUserSession("", "", "", utils.getEmail(), "", "", "",
                    true, utils.getPassword(), "Normal", false);
        else
            utils.saveUserSession("", "", "", "", "", "", "",
                    false, "", "Normal", false);

        // The subscription is saved as inactive, with empty plan fields.
        utils.saveSubscription(false, "", "",
                "0", "", 0, true, false);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from", "");
        context.startActivity(intent);
        activity.finish();
    }

    /**
     * Records a completed payment through the transaction_add endpoint, sending the payment id,
     * gateway, plan id and user id. Status and message both equal to 1 save the plan and expiry
     * locally and show the success dialog; anything else shows a server error. The server's msg is
     * toasted in both cases.
     */
    public void purchasePlan(DownloadItem item, String gateway, String id) {
        if(isOnline()) {
            // Non-cancelable spinner, held until onResult dismisses it.
            ProgressDialog pd = new ProgressDialog(context);
            pd.setMessage(context.getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();
            SubscriptionStatusRequest lNS = new SubscriptionStatusRequest(new QuadResultListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(String status, String message, String msg, String expiry) {
                    pd.dismiss();
                    if (status.equals("1") && message.equals("1")) {
                        new PrefsStore(context).saveSubscription(true, item.getId(), item.getTitle(), item.getPath(), expiry,
                                item.getCount(), item.isSelected(), item.isEnabled());
                        showSuccessDialog(id, gateway, expiry);
                    } else {
                        Toast.makeText(context, context.getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }, buildRequest("https://musicapp.example/online_mp3_app/api/v1/transaction_add", 0, id, "", gateway, "", "", "",
                    "", item.getId(), "", "", "", "", "", new PrefsStore(context).getUid(), "",
                    null));
            // The request starts only after the listener and body have been bound.
            lNS.requestStatus("https://musicapp.example/online_mp3_app/api/v1/transaction_add");

        } else Toast.makeText(context, context.getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
    }
    /**
     * Asks the backend to end this session, sending the session name and user id. Only status 1
     * goes on to logoutLocally; any other answer shows an error and leaves the local sign-in in
     * place. Offline, only a no-connection toast is shown.
     */
    public void logoutRemotely(PrefsStore utils) {
        if(isOnline()) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.logging_out));
            progressDialog.setCancelable(false);
            progressDialog.show();
            SuccessCheckLoader lNS = new SuccessCheckLoader(new ListUpdateListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(String status, String message, String msg, ArrayList arraylist) {
                    progressDialog.dismiss();
                    if (status.equals("1"))
                        logoutLocally((Activity) context, utils);
                    else
                        Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }, buildRequest("https://musicapp.example/online_mp3_app/api/v1/logout_user_remotely", 0, "", "", "", "", "", "", "",
                    "", "", "", "", utils.getUserSession(), "", utils.getUid(), "", null));
            lNS.loadSuccess("https://musicapp.example/online_mp3_app/api/v1/logout_user_remotely");
        } else
            Toast.makeText(context, context.getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests POST_NOTIFICATIONS on API 33 and later with request code 103; false means the
     * request is pending. Older versions have no such runtime permission, so they return true.
     */
    public Boolean requestNotificationPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        103);
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Explainer dialog for the notification permission, shown only on API 33 and later. Its button
     * fires the request and closes the dialog.
     */
    public void showPermissionDialog() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dialog dialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_permission);
            MaterialButton btn = dialog.findViewById(R.id.button_permission);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestNotificationPermission();
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Shows the logout_automatically_due_to_other_device_login text. The sheet cannot be dismissed
     * and its cancel button is hidden, so its only button leads to LoginActivity in a fresh task.
     * The local sign-out below runs as soon as the sheet appears, not on the tap.
     */
    public void showSessionExpiredSheet(PrefsStore utils) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View bottomview = inflater.inflate(R.layout.layout_bottom_logout, null);
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(context);
        sheetDialog.setCancelable(false);
        sheetDialog.setContentView(bottomview);
        sheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        sheetDialog.show();
        MaterialButton btn_logout = sheetDialog.findViewById(R.id.btn_bottom_logout);
        MaterialButton btn_cancel = sheetDialog.findViewById(R.id.btn_bottom_cancel);
        btn_cancel.setVisibility(View.GONE);
        btn_logout.setText(context.getString(R.string.login));
        TextView tv2 = sheetDialog.findViewById(R.id.tv2);
        tv2.setText(context.getString(R.string.logout_automatically_due_to_other_device_login));
        btn_logout.setOnClickListener(v -> goToLogin(sheetDialog, v));

        // Same player stop as in logoutLocally; any exception is printed and the sign-out
        // continues.
        try {
            if (!(PlayerService.player == null)) {
                Intent intent = new Intent(context, PlayerService.class);
                intent.setAction("action.ACTION_STOP");
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        OneSignal.getUser().addTag("user_session", "");
        if (utils.getLoginType().equals("Google"))
            FirebaseAuth.getInstance().signOut();
        utils.setAutoLogin(false);
        utils.setLoggedIn(false);
        // Unlike logoutLocally, this path always blanks the saved email and password, whatever the
        // remember-me setting.
        utils.saveUserSession("", "", "", "", "", "", "",
                false, "", "Normal", false);
        utils.saveSubscription(false, "", "",
                "0", "", 0, true, false);
    }
}
