/*
 * Lists the devices where the signed-in user has an active session and lets the user end the
 * session on any of them. onCreate wires the views and calls loadDevices, whose listener fills the
 * shared devices list and only then builds the adapter through setupAdapter. Tapping a row goes
 * through confirmLogout to logoutDevice, which removes that row once the server answers with code
 * "1". The device-limit flag kept in PrefsStore controls back navigation: while it is set,
 * onBackPressed shows a bottom sheet instead of leaving, and the fromApp extra chooses between
 * returning to the caller and starting MainActivity.
 */
package com.wellalia.rabiulawal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.wellalia.adapter.LoggedDeviceAdapter;
import com.wellalia.asyncTask.SessionListLoader;
import com.wellalia.asyncTask.SuccessCheckLoader;
import com.wellalia.interfaces.ListUpdateListener;
import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.item.DeviceItem;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class LoggedDevicesActivity extends AppCompatActivity {

    CircularProgressBar progressBar;
    SongActions uiHelper;
    PrefsStore session;
    LoggedDeviceAdapter adapter;
    /**
     * Shared by the activity and the adapter, so an index here is also the adapter position, and
     * every removal must be followed by the matching notifyItemRemoved call.
     */
    ArrayList devices = new ArrayList<>();
    /**
     * Read from the "isFromApp" extra in onCreate and false when the extra is absent.
     */
    boolean fromApp = false;
    RecyclerView devicesList;
    TextView thisDeviceName;
    MaterialButton logoutThisButton;
    Toolbar toolbar;

    /**
     * The pos argument must still be the row's index in devices when the response arrives. The
     * non-cancelable progress dialog blocks interaction until onResult dismisses it.
     */
    private void logoutDevice(String uid, String deviceId, int pos) {
        if (uiHelper.isOnline()) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.logging_out));
            progressDialog.setCancelable(false);
            progressDialog.show();
            SuccessCheckLoader loader = new SuccessCheckLoader(new ListUpdateListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(String xCode, String msg, String xMessage, ArrayList xList) {
                    if (xCode.equals("1")) {
                        // A msg of "false" clears the limit flag and any other msg keeps it set.
                        // For example, "false" stores false, so the onBackPressed call below takes
                        // the leaving branch instead of reopening the bottom sheet.
                        session.setDeviceLimit(!msg.equals("false"));
                        devices.remove(pos);
                        adapter.notifyItemRemoved(pos);
                        if (msg.equals("false"))
                            onBackPressed();
                    } else {
                        Toast.makeText(LoggedDevicesActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed on both the success and the error branch, so the dialog never
                    // stays up after a response.
                    progressDialog.dismiss();
                }
            }, uiHelper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/logout_user_remotely", 0, "", "", "", "", "", "", "", "", "", "", "", uid, "", deviceId, "", null));
            loader.loadSuccess("https://musicapp.example/online_mp3_app/api/v1/logout_user_remotely");
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached only from onBackPressed while the device limit is set. One button just closes the
     * sheet and leaves the user on this screen; the other logs the current device out through
     * logoutRemotely.
     */
    private void showBottomSheet() {
        final View view = getLayoutInflater().inflate(R.layout.layout_bottom_logged_devices, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        // Clears the sheet container's own background so the inflated layout's shape shows
        // through.
        dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        dialog.show();
        MaterialButton bLogout = dialog.findViewById(R.id.btn_bottom_logout_other);
        MaterialButton bLogoutThis = dialog.findViewById(R.id.btn_bottom_logout);
        bLogout.setOnClickListener(v2 -> dismissSheet(dialog, v2));
        bLogoutThis.setOnClickListener(v -> logoutCurrentDevice(dialog, v));
    }

    /**
     * Runs after devices has been filled by a successful load, then updateEmptyState hides the
     * header and the list when nothing came back.
     */
    private void setupAdapter() {
        adapter = new LoggedDeviceAdapter(this, devices, new PlaybackListener() {
            @Override
            public void onItemSelected(int pos) {
                confirmLogout(LoggedDevicesActivity.this, ((DeviceItem) devices.get(pos)).getUid(), ((DeviceItem) devices.get(pos)).getDeviceId(), pos);
            }

            @Override
            public void onComplete() {

            }
        });

        devicesList.setAdapter(adapter);
        updateEmptyState();
    }

    private static void dismissSheet(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    private void logoutCurrentDevice(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
        uiHelper.logoutRemotely(session);
    }

    /**
     * Forwards straight to logoutDevice on the given activity with the row's uid, device id and
     * position.
     */
    static void confirmLogout(LoggedDevicesActivity obj, String uid, String dId, int pos) {
        obj.logoutDevice(uid, dId, pos);
    }

    /**
     * Appends to devices without clearing it first, so it relies on being called once, from
     * onCreate. The spinner is shown in onStart and hidden on every result, but the adapter is
     * only built when success is "1".
     */
    public void loadDevices() {
        if (uiHelper.isOnline()) {
            SessionListLoader loader = new SessionListLoader(new ListUpdateListener() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String success, String status, String message, ArrayList list) {
                    progressBar.setVisibility(View.GONE);
                    if (success.equals("1")) {
                        devices.addAll(list);
                        setupAdapter();
                    }
                }
            }, uiHelper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/user_active_device_list", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", new PrefsStore(this).getUid(), "", null));
            loader.loadSessions("https://musicapp.example/online_mp3_app/api/v1/user_active_device_list", session.getUserSession());
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The tv2 label follows the list's visibility, so both appear only when at least one device is
     * present.
     */
    public void updateEmptyState() {
        if (devices.size() > 0) {
            findViewById(R.id.tv2).setVisibility(View.VISIBLE);
            devicesList.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv2).setVisibility(View.GONE);
            devicesList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // While the device limit is reached, leaving requires logging out a device
        if (!session.isDeviceLimit()) {
            if (fromApp) {
                super.onBackPressed();
            } else {
                // Starts MainActivity and finishes so this screen does not remain underneath it.
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } else {
            showBottomSheet();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logged_devices);
        fromApp = getIntent().getBooleanExtra("isFromApp", false);
        session = new PrefsStore(this);
        uiHelper = new SongActions(this);
        uiHelper.setRtlDirection(getWindow());
        uiHelper.setStatusBarPrimary(getWindow());
        toolbar = findViewById(R.id.toolbar_logged_device);
        toolbar.setTitle(getString(R.string.logged_devices));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        devicesList = findViewById(R.id.rv_logged_devices);
        logoutThisButton = findViewById(R.id.btn_this_device_logout);
        thisDeviceName = findViewById(R.id.tv_device_name_this);
        progressBar = findViewById(R.id.pb_devices);
        devicesList.setLayoutManager(new LinearLayoutManager(this));
        uiHelper.createBannerAd((LinearLayout) findViewById(R.id.ll_adView));
        // Shows the local device as brand plus model, for example "Google Pixel 7".
        thisDeviceName.setText(Build.BRAND + " " + Build.MODEL);
        logoutThisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does the same as the bottom sheet's logout-this-device button.
                uiHelper.logoutRemotely(session);
            }
        });
        loadDevices();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so the device-limit rule also applies
        // to it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
