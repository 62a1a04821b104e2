/*
 * Robolectric tests that drive the account screens from a first launch and check both the UI and
 * the records kept by the server field. Each test reaches Login through Splash, types into fields
 * and clicks. It then uses waitFor to let replies arrive before asserting on toasts, started
 * intents, PrefsStore, server.user and server.api. Helpers create users directly through the same
 * request builder the app uses, optionally with extra device sessions or a paid plan, so a test
 * starts from a known account state. A static counter numbers the users so tests in one run do not
 * share accounts.
 */
package com.wellalia.rabiulawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.wellalia.fragment.FavouritesFragment;
import com.wellalia.utils.HttpHelper;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Account jobs: register, log in (email, Google, skip), forgot password, the Profile tab and what it leads to. */
public class AccountTest extends AppTest {

    /**
     * Static, so each newUser call across every test in the class gets a fresh number and email.
     */
    private static int users;

    /**
     * Runs after every test to clear the accounts handed to Google sign-in and FirebaseAuth, so a
     * signed-in account from one test does not reach the next.
     */
    @After
    public void noGoogleAccount() {
        GoogleSignIn.standInAccount(null);
        FirebaseAuth.standInUser(null, null, null);
    }

    @Test
    public void registerOpensLoginWithTheNewAccount() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_login_signup).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        // An empty name is refused on the form with a field error before any request goes out.
        type(register, R.id.et_regis_name, "");
        register.findViewById(R.id.button_register).performClick();
        assertEquals("Enter your name", ((EditText) register.findViewById(R.id.et_regis_name)).getError().toString());
        type(register, R.id.et_regis_name, "Nora");
        type(register, R.id.et_regis_email, "nora@music.test");
        type(register, R.id.et_regis_password, "pw123");
        type(register, R.id.et_regis_cpassword, "pw123");
        type(register, R.id.et_regis_phone, "5550123");
        register.findViewById(R.id.button_register).performClick();
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        // Register reopens Login with an empty from extra, the same value logging out passes. The
        // server must also have stored the phone number typed.
        assertEquals("", next(register, LoginActivity.class).getIntent().getStringExtra("from"));
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("5550123", server.user("nora@music.test").getString("phone"));
    }

    @Test
    public void logInStoresSessionLandsOnMainAndRemembers() throws Exception {
        LoginActivity login = openLogin();
        // ll_checkbox turns on remembering; the later LoginActivity must show the saved email and
        // password.
        login.findViewById(R.id.ll_checkbox).performClick();
        MainActivity main = logIn(login, "demo@music.test", "demo1234");
        PrefsStore prefs = new PrefsStore(main);
        assertTrue(prefs.isLoggedIn());
        assertEquals("1", prefs.getUid());
        JSONArray sessions = server.user("demo@music.test").optJSONArray("sessions");
        // The stored session name must be the newest entry in the server's session list for this
        // user.
        assertEquals(sessions.optJSONObject(sessions.length() - 1).optString("user_session_name"), prefs.getUserSession());
        // A fresh LoginActivity, built without Splash, reads the remembered credentials during
        // setup.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("demo@music.test", text(again, R.id.et_login_email));
        assertEquals("demo1234", text(again, R.id.et_login_password));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.et_login_email, "demo@music.test");
        type(login, R.id.et_login_password, "wrong");
        login.findViewById(R.id.button_login).performClick();
        // Waits for the server's message to appear as the toast. Neither a stored login nor a
        // started activity may follow it.
        waitFor(() -> "Invalid password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new PrefsStore(login).isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void overDeviceLimitLogsOutAnotherDeviceThenGoesToMain() throws Exception {
        // Three other sessions already exist, which the login must treat as over the device limit,
        // routing to LoggedDevicesActivity instead of Main.
        String email = newUser(3, false);
        LoginActivity login = openLogin();
        type(login, R.id.et_login_email, email);
        type(login, R.id.et_login_password, "pass1234");
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        LoggedDevicesActivity devices = next(login, LoggedDevicesActivity.class);
        assertTrue(new PrefsStore(devices).isDeviceLimit());
        // Back does not leave the screen. It opens a dialog whose logout-other button loads the
        // device list.
        devices.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_logout_other).performClick();
        RecyclerView list = devices.findViewById(R.id.rv_logged_devices);
        // Waits for exactly the three other sessions, then gives the list a real size so its rows
        // are bound before they are read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        layOut(list);
        assertTrue(shows(list, "Tablet 0"));
        // Logging out the first row's device removes its session on the server, clears the limit
        // flag and moves on to Main.
        list.getChildAt(0).findViewById(R.id.btn_device_logout).performClick();
        waitFor(() -> shadowOf(devices).peekNextStartedActivity() != null);
        next(devices, MainActivity.class);
        assertFalse(server.user(email).getJSONArray("sessions").toString().contains("other-0"));
        assertFalse(new PrefsStore(devices).isDeviceLimit());
    }

    @Test
    public void googleSignInCancelledWithoutAccountCompletesWithOne() throws Exception {
        LoginActivity login = openLogin();
        // Counts social_login hits so far. With no Google account set, sign-in fails with a toast
        // and sends nothing.
        int before = server.api("social_login").size();
        googleSignIn(login);
        assertEquals("Google sign-in failed", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.api("social_login").size());

        // With an account and a Firebase user set, the second attempt posts the Firebase uid as
        // social_id. get(before) is the first hit after the count was taken.
        GoogleSignIn.standInAccount("id-token-1");
        FirebaseAuth.standInUser("g-42", "Gina Google", "gina@music.test");
        googleSignIn(login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, MainActivity.class);
        assertEquals("g-42", server.api("social_login").get(before).optJSONObject("body").optString("social_id"));
        PrefsStore prefs = new PrefsStore(login);
        assertEquals("Google", prefs.getLoginType());
        assertEquals("gina@music.test", prefs.getEmail());
    }

    @Test
    public void skipToMainThenProfileOffersLoginThatReturns() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.button_skip).performClick();
        MainActivity main = next(login, MainActivity.class);
        View profile = profileTab(main);
        // A skipped login leaves Profile in guest mode: a Login entry and no email.
        assertTrue(shows(profile, "Login"));
        assertEquals(View.GONE, profile.findViewById(R.id.tv_prof_email).getVisibility());
        // In guest mode the logout entry opens Login with from set to app.
        profile.findViewById(R.id.tv_prof_logout).performClick();
        LoginActivity fromApp = next(main, LoginActivity.class);
        assertEquals("app", fromApp.getIntent().getStringExtra("from"));
        type(fromApp, R.id.et_login_email, newUser(0, false));
        type(fromApp, R.id.et_login_password, "pass1234");
        fromApp.findViewById(R.id.button_login).performClick();
        // A login started from the app finishes back to Main instead of starting another activity.
        waitFor(fromApp::isFinishing);
        assertNull(shadowOf(fromApp).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsServerMessage() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_forgotpass).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.et_forgot_email, "demo@music.test");
        forgot.findViewById(R.id.button_forgot_send).performClick();
        // Only the server's reply is checked, through the toast text.
        waitFor(() -> "Password reset mail sent".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profileTabRefreshesProfileShowsPlanAndOpensScreens() throws Exception {
        String email = newUser(0, true);
        MainActivity main = logIn(openLogin(), email, "pass1234");
        // The name is changed on the server after login, so seeing it proves the Profile tab
        // reloads the profile instead of showing stored values.
        server.user(email).put("name", "Renamed Elsewhere");
        View profile = profileTab(main);
        waitFor(() -> shows(profile, "Renamed Elsewhere") && shows(profile, "Premium "));
        // The plan line shows the plan name followed by a space, and the expiry line must begin
        // with a year starting 20.
        assertTrue(((TextView) profile.findViewById(R.id.tv_prof_expires_on)).getText().toString().startsWith("Expires on 20"));
        assertEquals("Premium", new PrefsStore(main).getCurrentPlan());

        // Each tap is checked through the next started intent, which started() consumes, so one
        // check never sees another tap's intent.
        profile.findViewById(R.id.tv_prof_subs_plan).performClick();
        assertEquals(SubscriptionActivity.class.getName(), started(main).getComponent().getClassName());
        profile.findViewById(R.id.tv_prof_logged_device).performClick();
        // Opened from Profile, the devices screen gets isFromApp true.
        assertTrue(started(main).getBooleanExtra("isFromApp", false));
        profile.findViewById(R.id.iv_prof_edit).performClick();
        assertEquals(ProfileEditActivity.class.getName(), started(main).getComponent().getClassName());
        profile.findViewById(R.id.tv_prof_fav).performClick();
        // Favourites replaces the fragment in place instead of starting an activity, and retitles
        // the action bar.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof FavouritesFragment);
        assertEquals("Favourites", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void editProfileWithAndWithoutPhoto() throws Exception {
        String email = newUser(0, false);
        MainActivity main = logIn(openLogin(), email, "pass1234");
        View profile = profileTab(main);
        profile.findViewById(R.id.iv_prof_edit).performClick();
        ProfileEditActivity edit = next(main, ProfileEditActivity.class);
        assertEquals(email, text(edit, R.id.editText_profedit_email));
        type(edit, R.id.editText_profedit_name, "New Name");
        // Saving without a photo finishes the screen and updates both PrefsStore and the server
        // record.
        edit.findViewById(R.id.button_prof_update).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        assertEquals("New Name", new PrefsStore(edit).getUserName());
        assertEquals("New Name", server.user(email).getString("name"));

        profile.findViewById(R.id.iv_prof_edit).performClick();
        ProfileEditActivity photo = next(main, ProfileEditActivity.class);
        // The permission is granted first, so tapping the photo goes straight to a picker started
        // for result.
        shadowOf(photo.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        photo.findViewById(R.id.iv_profile).performClick();
        File png = File.createTempFile("face", ".png");
        // Four bytes are written, which is why the server is expected to store image_bytes as 4.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Gallery.picture = png;
        // Gallery is registered under the gallery authority, so the content URI returned below is
        // resolved through its query.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
        // The picker's result is fed back by hand. Gallery ignores the URI path, and its query
        // returns the temp file's path.
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/7")));
        photo.findViewById(R.id.button_prof_update).performClick();
        waitFor(photo::isFinishing);
        JSONObject hit = server.api("profile_update").get(server.api("profile_update").size() - 1);
        // The last profile_update hit must carry the file under user_image, by its own file name.
        assertEquals(png.getName(), hit.getJSONObject("files").getString("user_image"));
        assertEquals(4, server.user(email).getInt("image_bytes"));
    }

    @Test
    public void loggedDevicesListsOthersAndLogsOutThisOne() throws Exception {
        String email = newUser(2, false);
        MainActivity main = logIn(openLogin(), email, "pass1234");
        profileTab(main).findViewById(R.id.tv_prof_logged_device).performClick();
        LoggedDevicesActivity devices = next(main, LoggedDevicesActivity.class);
        RecyclerView list = devices.findViewById(R.id.rv_logged_devices);
        // Two rows means only the other sessions are listed and this device's own session is not.
        // The second row's device name is then checked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        layOut(list);
        assertTrue(shows(list, "Tablet 1"));
        // Logging out this device returns to Login, clears the local login and leaves the two
        // other sessions on the server.
        devices.findViewById(R.id.btn_this_device_logout).performClick();
        waitFor(() -> shadowOf(devices).peekNextStartedActivity() != null);
        next(devices, LoginActivity.class);
        assertFalse(new PrefsStore(devices).isLoggedIn());
        assertEquals(2, server.user(email).getJSONArray("sessions").length());
    }

    @Test
    public void logOutFromProfile() throws Exception {
        String email = newUser(0, false);
        MainActivity main = logIn(openLogin(), email, "pass1234");
        profileTab(main).findViewById(R.id.tv_prof_logout).performClick();
        // The dialog's logout button ends the session. With no other devices, the server keeps no
        // session at all.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_logout).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("", next(main, LoginActivity.class).getIntent().getStringExtra("from"));
        assertFalse(new PrefsStore(main).isLoggedIn());
        assertEquals(0, server.user(email).getJSONArray("sessions").length());
    }

    @Test
    public void deleteAccountOnlyAfterConfirming() throws Exception {
        String email = newUser(0, false);
        MainActivity main = logIn(openLogin(), email, "pass1234");
        View profile = profileTab(main);
        profile.findViewById(R.id.tv_prof_delete_ac).performClick();
        // Cancel must close the dialog without deleting. After the dialog reopens and pending work
        // has had a round, the record must still exist.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_cancel).performClick();
        profile.findViewById(R.id.tv_prof_delete_ac).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        waitFor(() -> true);
        assertNotNull(server.user(email));
        // Only the confirming button deletes the server record and returns to Login logged out.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_logout).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        next(main, LoginActivity.class);
        assertNull(server.user(email));
        assertFalse(new PrefsStore(main).isLoggedIn());
    }

    @Test
    public void accountDeletedWhileTheDeviceTurns() throws Exception {
        String email = newUser(0, false);
        // Keeps the controller because the test recreates Main while the delete request is in
        // flight.
        ActivityController<MainActivity> main = logInKept(email);
        profileTab(main.get()).findViewById(R.id.tv_prof_delete_ac).performClick();
        synchronized (server) { // the server answers once the screen has turned
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_logout).performClick();
            main.recreate();
        }
        waitFor(() -> server.user(email) == null);
        profileTab(main.get()); // the next profile load finds the account gone
        // The recreated Main must still react to the missing account with the Invalid user alert.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Invalid user"));
    }

    @Test
    public void planBoughtElsewhereIsKeptWhenProfileIsLeftBeforeItsCheckAnswers() throws Exception {
        String email = newUser(0, false);
        int checks = server.api("check_user_plan").size();
        ActivityController<MainActivity> main = logInKept(email);
        View profile = profileTab(main.get());
        waitFor(() -> server.api("check_user_plan").size() == checks + 2); // Main's and the profile's: no plan yet
        // Adds a paid transaction for this user directly on the server, so only a later plan check
        // can find it.
        post("transaction_add", "pay-web", "Stripe", "3", "", "", server.user(email).getString("user_id"));
        profile.findViewById(R.id.iv_prof_edit).performClick();
        // Main is paused by hand before the edit screen runs, as it would be while another
        // activity is on top.
        main.pause();
        ProfileEditActivity edit = next(main.get(), ProfileEditActivity.class);
        edit.findViewById(R.id.button_prof_update).performClick();
        waitFor(edit::isFinishing);
        // The Profile fragment is held so the test can wait until Home has detached it.
        Fragment shown = main.get().getSupportFragmentManager().findFragmentByTag("Profile");
        synchronized (server) { // the profile's new plan check is answered once Home has replaced it
            main.resume();
            ((BottomNavigationView) main.get().findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.nav_bottom_home);
            waitFor(() -> shown.getActivity() == null);
        }
        // Passing means the late plan answer was still stored in PrefsStore even though its
        // fragment was gone.
        waitFor(() -> new PrefsStore(edit).isSubscribed());
    }

    @Test
    public void unknownUserShowsInvalidUserDialogAndLogsOut() throws Exception {
        String email = newUser(0, false);
        MainActivity main = logIn(openLogin(), email, "pass1234");
        // Deletes the account on the server while the app stays logged in, so the next profile
        // load meets an unknown user.
        post("account_delete", "", "", "", "", "", server.user(email).getString("user_id"));
        profileTab(main);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "Invalid user"));
        // Confirming the alert logs out and opens Login.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        next(main, LoginActivity.class);
        assertFalse(new PrefsStore(main).isLoggedIn());
    }

    @Test
    public void formsRefuseWhatTheirChecksRefuse() throws Exception {
        LoginActivity login = openLogin();
        // Counts login, signup and forgot-password requests so the test can show that no refused
        // form sent one.
        int sent = sent();
        type(login, R.id.et_login_email, "demo@music.test");
        login.findViewById(R.id.button_login).performClick();
        // A missing password is reported as too short, so the length check covers the empty case.
        assertEquals("Password is too short", ((EditText) login.findViewById(R.id.et_login_password)).getError().toString());
        // An email with a space in place of the at sign is refused.
        type(login, R.id.et_login_email, "demo music.test");
        type(login, R.id.et_login_password, "demo1234");
        login.findViewById(R.id.button_login).performClick();
        assertEquals("Invalid email", ((EditText) login.findViewById(R.id.et_login_email)).getError().toString());

        login.findViewById(R.id.tv_login_signup).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_regis_name, "Nina");
        type(register, R.id.et_regis_email, "nina@music.test");
        type(register, R.id.et_regis_password, "pw1");
        type(register, R.id.et_regis_cpassword, "pw2");
        register.findViewById(R.id.button_register).performClick();
        assertEquals("Passwords do not match", ((EditText) register.findViewById(R.id.et_regis_cpassword)).getError().toString());

        // The forgot link on Login is tapped while Register is on top; the next started activity
        // is still read from Login.
        login.findViewById(R.id.tv_forgotpass).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        // A whitespace-only email counts as empty on the forgot form.
        type(forgot, R.id.et_forgot_email, "  ");
        forgot.findViewById(R.id.button_forgot_send).performClick();
        assertEquals("Enter your email", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertEquals(sent, sent());
    }

    // ---- helpers ----

    /** A picture app handing out one picture by a content URI; the picture itself can't be opened for display. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is queried. It is static because Robolectric
         * constructs the provider itself.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever the URI or projection, returns one row with the file's path in
            // the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** First open: Splash asks the server and routes to Login. */
    private static LoginActivity openLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Splash routes only after its server request answers, hence the wait.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash, LoginActivity.class);
    }

    /**
     * Types the credentials, taps login and returns the MainActivity that the login starts.
     */
    private static MainActivity logIn(LoginActivity login, String email, String password) {
        type(login, R.id.et_login_email, email);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity.class);
    }

    /** Logs in from a first open and keeps the Main screen's controller, to pause, resume or turn it. */
    private static ActivityController<MainActivity> logInKept(String email) {
        LoginActivity login = openLogin();
        type(login, R.id.et_login_email, email);
        type(login, R.id.et_login_password, "pass1234");
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Building Main from Login's started intent keeps the extras the login passed.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    /** Picks the Profile tab of the bottom navigation and returns its view once shown. */
    private static View profileTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.nav_bottom_profile);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Profile") != null);
        Fragment profile = main.getSupportFragmentManager().findFragmentByTag("Profile");
        // requireView throws when the fragment has no view yet.
        return profile.requireView();
    }

    /** A user signed up elsewhere, with this many other devices logged in and maybe a paid plan. */
    private static String newUser(int devices, boolean paid) throws Exception {
        // The pre-increment makes the first user number 1, so emails and names run user1, user2
        // and so on.
        String email = "user" + ++users + "@music.test";
        post("signup", "", "", "", email, "User " + users, "");
        JSONObject user = server.user(email);
        // Other sessions are appended straight into the server's JSON, each with a numbered
        // session name, device name and date.
        for (int i = 0; i < devices; i++) {
            user.getJSONArray("sessions").put(new JSONObject().put("user_session_name", "other-" + i).put("device_name", "Tablet " + i)
                    .put("user_device_date_time", "2025-01-0" + (i + 1) + " 10:00"));
        }
        // A paid user gets a transaction posted with a per-user reference and plan id 3.
        if (paid) post("transaction_add", "pay-" + users, "Stripe", "3", "", "", user.getString("user_id"));
        return email;
    }

    /** A request as the app builds it, sent by the test itself. */
    private static void post(String endpoint, String refId, String text, String planId, String mail, String name, String userId) {
        // Builds the endpoint URL from a fixed base, then sends the request that
        // SongActions.buildRequest makes, so the server sees the same shape the app sends.
        String url = "https://musicapp.example/online_mp3_app/api/v1/" + endpoint;
        SongActions client = new SongActions(RuntimeEnvironment.getApplication());
        // Only the reference, text, plan id, email, name and user id vary; the password is always
        // the one the tests log in with.
        HttpHelper.request(url, client.buildRequest(url, 0, refId, "", text, "", "", "", "", planId, "", mail, "pass1234", name, "555", userId, "", null));
    }

    private static void googleSignIn(LoginActivity login) {
        login.findViewById(R.id.btn_login_google).performClick();
        // The sign-in intent is taken from the for-result queue. The plain started-activity queue
        // is drained too, so later checks do not see it.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        // SignInHubActivity is run with that intent, and its result code and data are fed back to
        // Login as the sign-in answer.
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        shadowOf(login).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        waitFor(() -> true);
    }

    private static int sent() {
        return server.api("login").size() + server.api("signup").size() + server.api("forgot_password").size();
    }

    private static Intent started(Activity from) {
        // Consumes the next started intent and fails the test when there is none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static void layOut(View view) {
        // Measures and lays out at an exact 1080 by 1920 so the RecyclerView creates its row
        // views.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the current text of any TextView, EditText included.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
