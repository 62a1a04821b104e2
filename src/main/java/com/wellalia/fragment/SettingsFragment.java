/*
 * Builds the settings screen. It holds a push notification switch backed by PrefsStore and
 * OneSignal, a notification permission hint, a light, dark or system theme picker in a bottom
 * sheet, store and share links, an about entry, and an optional list of pages from AppConfig.
 * onCreateView reads saved values and fills the views before attaching listeners, so setting the
 * initial state fires none of them. The theme sheet writes its choice into the shared themeMode
 * field; saveTheme then persists that field, updates the label and applies the mode through
 * AppCompatDelegate.
 */
package com.wellalia.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.onesignal.OneSignal;
import com.wellalia.adapter.PagesAdapter;
import com.wellalia.rabiulawal.AboutActivity;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

public class SettingsFragment extends Fragment {

    /**
     * Initial switch state, read from prefs in onCreateView; it is not updated when the switch
     * later changes.
     */
    Boolean notificationsEnabled = true;
    PrefsStore prefs;
    SongActions dataManager;
    PagesAdapter pagesAdapter;
    LinearLayout notificationPermissionLayout;
    RecyclerView pagesRecyclerView;
    SwitchCompat notificationSwitch;
    TextView themeText;
    TextView rateAppText;
    TextView shareAppText;
    TextView moreAppText;
    TextView aboutText;
    TextView notiPermissionText;
    ConstraintLayout themeLayout;
    ImageView themeIcon;
    /**
     * Theme mode picked in the sheet: "on", "off" or "system". It starts from
     * dataManager.getNightMode(), so saving without a new pick stores that value. Cancelling the
     * sheet leaves any pick already made in place.
     */
    String themeMode = "";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        prefs = new PrefsStore(getActivity());
        dataManager = new SongActions(getActivity());

        notificationsEnabled = prefs.isNotificationOn();
        themeMode = dataManager.getNightMode();

        themeLayout = (ConstraintLayout) rootView.findViewById(R.id.ll_theme);
        notificationPermissionLayout = (LinearLayout) rootView.findViewById(R.id.ll_noti_per);
        pagesRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_pages);
        notificationSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_noti);
        themeIcon = (ImageView) rootView.findViewById(R.id.iv_theme);
        themeText = (TextView) rootView.findViewById(R.id.tv_theme);
        rateAppText = (TextView) rootView.findViewById(R.id.tv_rateapp);
        shareAppText = (TextView) rootView.findViewById(R.id.tv_shareapp);
        moreAppText = (TextView) rootView.findViewById(R.id.tv_moreapp);
        aboutText = (TextView) rootView.findViewById(R.id.tv_about);
        notiPermissionText = (TextView) rootView.findViewById(R.id.tv_noti_permission);
        // The hint shows only while the notification permission is missing; onResume and
        // onRequestPermissionsResult refresh it.
        notiPermissionText.setVisibility(dataManager.hasNotificationPermission() ? View.GONE : View.VISIBLE);
        // Set before the switch listener is attached, so restoring the saved state does not opt in
        // or out again or rewrite prefs.
        notificationSwitch.setChecked(notificationsEnabled);

        // The icon comes from isDarkMode, while the label comes from the getNightMode string. An
        // unknown mode string leaves the label as the layout sets it.
        if (dataManager.isDarkMode()) {
            themeIcon.setImageResource(R.mipmap.mode_dark);
        } else {
            themeIcon.setImageResource(R.mipmap.mode_icon);
        }

        switch (dataManager.getNightMode()) {
            case "on":
                themeText.setText(getString(R.string.dark));
                break;

            case "off":
                themeText.setText(getString(R.string.light));
                break;

            case "system":
                themeText.setText(getString(R.string.system_default));
                break;

            default:
                break;
        }

        themeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showThemeDialog();
            }
        });

        notificationPermissionLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The tap requests the permission only while it is missing; once granted, the row
                // does nothing.
                if (!dataManager.hasNotificationPermission()) {
                    dataManager.requestNotificationPermission();
                }
            }
        });

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The OneSignal subscription follows the switch first, then the choice is saved
                // for the next onCreateView.
                if (isChecked) {
                    OneSignal.getUser().getPushSubscription().optIn();
                } else {
                    OneSignal.getUser().getPushSubscription().optOut();
                }
                prefs.setNotification(isChecked);
            }
        });

        aboutText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });

        rateAppText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final String packageName = requireActivity().getPackageName();
                try {
                    // The market scheme opens the store app; if no app handles it, the store's web
                    // page opens instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

        shareAppText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares plain text made of the app name and a store web link built from the
                // package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + requireActivity().getPackageName());
                startActivity(sendIntent);
            }
        });

        moreAppText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The target address comes from the play_more_apps string resource.
                startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(getString(R.string.play_more_apps))));
            }
        });

        tintSwitch();

        // With no pages, the list gets neither a layout manager nor an adapter and stays empty.
        if (AppConfig.pages.size() > 0) {
            pagesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            pagesAdapter = new PagesAdapter(getActivity(), AppConfig.pages);
            pagesRecyclerView.setAdapter(pagesAdapter);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission is asked through the activity, so its answer never reaches
        // onRequestPermissionsResult here; the hint is checked again on return.
        notiPermissionText.setVisibility(dataManager.hasNotificationPermission() ? View.GONE : View.VISIBLE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission is checked, by a case-insensitive name match. Any result other
        // than DENIED hides the hint, and this path never shows it again.
        if (permissions.length > 0 && permissions[0].equalsIgnoreCase("android.permission.post_notifications") && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
            notiPermissionText.setVisibility(View.GONE);
        }
    }

    private void tintSwitch() {
        // A negative attribute matches the unchecked state. Each color array pairs index by index
        // with these two states: the thumb is switch_thumb_disable when off and primary when on,
        // while the track uses one color for both.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int[] thumb_colors = new int[]{
                ContextCompat.getColor(requireActivity(), R.color.switch_thumb_disable),
                ContextCompat.getColor(requireActivity(), R.color.primary),
        };
        int[] track_colors = new int[]{
                ContextCompat.getColor(requireActivity(), R.color.black40_dark),
                ContextCompat.getColor(requireActivity(), R.color.black40_dark),
        };
        DrawableCompat.setTintList(DrawableCompat.wrap(notificationSwitch.getThumbDrawable()), new ColorStateList(states, thumb_colors));
        DrawableCompat.setTintList(DrawableCompat.wrap(notificationSwitch.getTrackDrawable()), new ColorStateList(states, track_colors));
    }

    private void showThemeDialog() {
        @SuppressLint("InflateParams") View layout = getLayoutInflater().inflate(R.layout.layout_bottom_theme, null);
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(requireActivity(), R.style.BottomSheetDialogStyle);
        mBottomSheetDialog.setContentView(layout);
        mBottomSheetDialog.show();

        RadioGroup modeGroup = (RadioGroup) mBottomSheetDialog.findViewById(R.id.rg_theme);
        MaterialButton cancelThemeButton = (MaterialButton) mBottomSheetDialog.findViewById(R.id.btn_theme_cancel);
        MaterialButton saveThemeButton = (MaterialButton) mBottomSheetDialog.findViewById(R.id.btn_theme_save);

        // Preselection assumes the group's children are ordered system, light, dark, matching the
        // ids the listener maps. It runs before the listener is attached, so it leaves themeMode
        // unchanged. An unknown saved mode leaves nothing checked.
        switch (prefs.getNightMode()) {
            case "on":
                modeGroup.check(modeGroup.getChildAt(2).getId());
                break;
            case "off":
                modeGroup.check(modeGroup.getChildAt(1).getId());
                break;
            case "system":
                modeGroup.check(modeGroup.getChildAt(0).getId());
                break;
        }

        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                MaterialRadioButton radioButton = (MaterialRadioButton) radioGroup.findViewById(i);
                // RadioGroup passes -1 when the check is cleared; such calls, and ids not listed
                // here, leave themeMode as it was.
                if (radioButton != null && i > -1) {
                    if (i == R.id.rb_system_them) {
                        themeMode = "system";
                    } else if (i == R.id.rb_light_them) {
                        themeMode = "off";
                    } else if (i == R.id.rb_dark_them) {
                        themeMode = "on";
                    }
                }
            }
        });

        // Cancel only dismisses the sheet; prefs and the label stay as they were.
        cancelThemeButton.setOnClickListener(view -> dismissDialog(mBottomSheetDialog, view));

        saveThemeButton.setOnClickListener(view -> saveTheme(mBottomSheetDialog, view));
    }

    private static void dismissDialog(BottomSheetDialog mBottomSheetDialog, View view) {
        mBottomSheetDialog.dismiss();
    }

    /**
     * Saves the mode, updates the label, closes the sheet, then applies it. Changing the default
     * mode can recreate running activities, so the sheet is dismissed first.
     */
    private void saveTheme(BottomSheetDialog mBottomSheetDialog, View view) {
        prefs.setNightMode(themeMode);

        // An unknown themeMode is still saved but leaves the label unchanged.
        switch (themeMode) {
            case "on":
                themeText.setText(getResources().getString(R.string.dark));
                break;
            case "off":
                themeText.setText(getResources().getString(R.string.light));
                break;
            case "system":
                themeText.setText(getResources().getString(R.string.system_default));
                break;
        }

        mBottomSheetDialog.dismiss();
        // The mode applied is read back from prefs rather than from themeMode, so it is whatever
        // PrefsStore returns after the save.
        switch (prefs.getNightMode()) {
            case "on":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "off":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "system":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }
}
