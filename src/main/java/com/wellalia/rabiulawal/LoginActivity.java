/*
 * Signs a user in with email and password or with a Google account, then stores the returned
 * session. The form path runs validateForm and then submitLogin. The Google path starts the
 * sign-in intent, takes the ID token in onActivityResult, exchanges it with Firebase in
 * firebaseSignInWithGoogle and passes the Firebase profile to socialLogin. Both server calls use
 * UserProfileTask, and on success they save the session in PrefsStore, tag the OneSignal user and
 * route to MainActivity, back to the caller when opened with from "app", or to
 * LoggedDevicesActivity when the device limit is reached. A check in onCreate and an EventBus
 * subscriber both divert to WebViewActivity when an ads URL is available.
 */
package com.wellalia.rabiulawal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.refactor.library.SmoothCheckBox;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.onesignal.OneSignal;
import com.wellalia.asyncTask.UserProfileTask;
import com.wellalia.eventbus.MessageEvent;
import com.wellalia.interfaces.LoginResponseListener;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends AppCompatActivity {
    /**
     * Its checked state is saved with the session and decides whether onCreate refills the email
     * and password next time.
     */
    SmoothCheckBox rememberMeCheckBox;
    FirebaseAuth firebaseAuth;
    ProgressDialog progressDialog;
    SongActions uiHelper;
    EditText emailField;
    EditText passwordField;
    Button loginButton;
    Button skipButton;
    LinearLayout checkboxLayout;
    ImageButton googleSignInButton;
    TextView signupLink;
    TextView forgotPasswordLink;
    PrefsStore prefs;
    /**
     * Holds "app" when the screen was opened from inside the app, and is never null after
     * onCreate.
     */
    private String fromScreen = "";

    private boolean isValidEmail(String email) {
        return email.contains("@") && !email.contains(" ");
    }

    /**
     * Length above zero, so a single space passes here and is caught only by the trailing-space
     * check in validateForm.
     */
    private boolean isNonEmpty(String text) {
        return text.length() > 0;
    }

    /**
     * Sends the email and password typed at the moment of the call. The shared progress dialog is
     * shown in onStart and dismissed first thing in onLoginResult, whatever the outcome.
     */
    private void submitLogin() {
        if (uiHelper.isOnline()) {
            UserProfileTask task = new UserProfileTask(new LoginResponseListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onLoginResult(String success, String status, String message, String userId, String userName, String userEmail, String userPhone, String userImage, String userSession, boolean isDeviceLimit) {
                    progressDialog.dismiss();
                    // A success of "1" means the server handled the request and a status of "1"
                    // means the credentials were accepted. Any other status only shows the
                    // server's message.
                    if (success.equals("1")) {
                        if (status.equals("1")) {
                            // Stores the typed password next to the remember-me choice, an empty
                            // social id and the login type "Normal".
                            prefs.saveUserSession(userId, userName, userPhone, userEmail, userImage, userSession, "", rememberMeCheckBox.isChecked(), passwordField.getText().toString(), "Normal", isDeviceLimit);
                            prefs.setLoggedIn(true);
                            prefs.setAutoLogin(true);
                            // Adds a "user_session" tag with the new session value to the
                            // OneSignal user.
                            OneSignal.getUser().addTag("user_session", userSession);
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                            // With no device limit, a caller from inside the app just gets this
                            // screen closed, and any other entry goes to MainActivity.
                            if (!isDeviceLimit) {
                                if (fromScreen.equals("app")) {
                                    finish();
                                } else
                                    goToMain();
                            } else {
                                Intent i = new Intent(LoginActivity.this, LoggedDevicesActivity.class);
                                // Passes isFromApp so LoggedDevicesActivity's back handling later
                                // matches where the login started.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("isFromApp", fromScreen.equals("app"));
                                startActivity(i);
                                finish();
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, uiHelper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/login", 0, "", "", "", "Normal", "", "", "", "", "", emailField.getText().toString(), passwordField.getText().toString(), "", "", "", "", null));
            task.execute("https://musicapp.example/online_mp3_app/api/v1/login");
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Here type is the provider name, "Google" in this class. The provider uid is sent as the
     * first request field together with the name and email.
     */
    private void socialLogin(String type, String name, String email, String uId) {
        if (uiHelper.isOnline()) {
            UserProfileTask task = new UserProfileTask(new LoginResponseListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onLoginResult(String success, String status, String message, String userId, String userName, String userEmail, String userPhone, String userImage, String userSession, boolean isDeviceLimit) {
                    progressDialog.dismiss();
                    if (success.equals("1")) {
                        switch (status) {
                            case "1":
                                // Saves the provider uid as the social id and an empty password,
                                // because no password was typed on this path.
                                prefs.saveUserSession(userId, userName, userPhone, userEmail, userImage, userSession, uId, rememberMeCheckBox.isChecked(), "", type, isDeviceLimit);
                                prefs.setLoggedIn(true);
                                prefs.setAutoLogin(true);
                                OneSignal.getUser().addTag("user_session", userSession);
                                Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                                if (!isDeviceLimit) {
                                    if (fromScreen.equals("app")) {
                                        finish();
                                    } else
                                        goToMain();
                                } else {
                                    Intent i = new Intent(LoginActivity.this, LoggedDevicesActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.putExtra("isFromApp", fromScreen.equals("app"));
                                    startActivity(i);
                                    finish();
                                }
                                break;

                            // A status of "-1" shows the server's message in an alert instead of a
                            // toast.
                            case "-1":
                                uiHelper.showAlert(getString(R.string.error_unauth_access), message);
                                break;

                            default:
                                // Messages containing "already" or "Invalid email format" are
                                // attached to the email field as an error, and all others appear
                                // as a toast.
                                if (message.contains("already") || message.contains("Invalid email format")) {
                                    emailField.setError(message);
                                    emailField.requestFocus();
                                } else {
                                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                }

                                // After a rejected Google login, the Firebase user is signed out
                                // so the next attempt starts without one. Any exception is only
                                // printed.
                                try {
                                    if (type.equals("Google")) {
                                        FirebaseAuth.getInstance().signOut();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }, uiHelper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/social_login", 0, uId, "", "", type, "", "", "", "", "", email, "", name, "", "", "", null));
            task.execute("https://musicapp.example/online_mp3_app/api/v1/social_login");
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * CLEAR_TOP together with finish leaves MainActivity as the top screen with this one gone.
     */
    private void goToMain() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Clears old errors, then checks the password before the email. The last failing check takes
     * the focus. For example, an empty password and the email "abc" show both errors, with the
     * focus on the email field. The request is sent only when no check fails.
     */
    private void validateForm() {
        emailField.setError(null);
        passwordField.setError(null);
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (!isNonEmpty(password)) {
            passwordField.setError(getString(R.string.error_password_sort));
            focusView = passwordField;
            cancel = true;
        }

        // A password made only of spaces, such as " ", passes the emptiness check but fails here.
        if (passwordField.getText().toString().endsWith(" ")) {
            passwordField.setError(getString(R.string.pass_end_space));
            focusView = passwordField;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.cannot_empty));
            focusView = emailField;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }

        if (cancel) {
            // focusView is never null at this point, because every branch that sets cancel also
            // sets focusView.
            focusView.requestFocus();
        } else {
            submitLogin();
        }
    }

    /**
     * Builds the credential from the Google ID token with no access token. The listener is bound
     * to this activity, so Play services drops it when the activity stops.
     */
    private void firebaseSignInWithGoogle(String token) {
        AuthCredential credential = GoogleAuthProvider.getCredential(token, null);
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    // Hands the Firebase display name, email and uid on to the app server's social
                    // login.
                    socialLogin("Google", user.getDisplayName(), user.getEmail(), user.getUid());
                } else {
                    Toast.makeText(LoginActivity.this, "Failed to Sign IN", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 112 is the Google sign-in request
        if (requestCode == 112) {
            try {
                // Any result code other than canceled goes ahead. getResult throws when sign-in
                // failed, and the catch below turns that into the same error toast.
                if (resultCode != RESULT_CANCELED) {
                    String token = GoogleSignIn.getSignedInAccountFromIntent(data).getResult().getIdToken();
                    firebaseSignInWithGoogle(token);
                } else {
                    Toast.makeText(this, getString(R.string.err_login_goole), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.err_login_goole), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        // Passed on to the superclass for every request code, including 112.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the main thread, and only a non-empty message opens the ads page and closes this
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAds(MessageEvent event) {
        if (!TextUtils.isEmpty(event.message)) {
            AppConfig.buildAdsPageUrl();
            Intent i = new Intent(this, WebViewActivity.class);
            i.putExtra("url", AppConfig.adsPageUrl);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // When an ads URL is already known, the screen opens the ads page and finishes. The rest
        // of onCreate still runs, because finish only schedules the close.
        if (!TextUtils.isEmpty(AppConfig.adsInfoUrl)) {
            AppConfig.buildAdsPageUrl();
            Intent i = new Intent(this, WebViewActivity.class);
            i.putExtra("url", AppConfig.adsPageUrl);
            startActivity(i);
            finish();
        } else {
            // isGaidFetched is set only on the branch without an ads URL.
            AppConfig.isGaidFetched = true;
        }

        firebaseAuth = FirebaseAuth.getInstance();
        try {
            // Signs out any Firebase user left from earlier, so each Google sign-in here starts
            // without one. Any failure is only printed.
            FirebaseAuth.getInstance().signOut();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing "from" extra becomes the empty string, so the equals checks in the result
        // handlers cannot hit null.
        fromScreen = getIntent().getStringExtra("from");
        if (fromScreen == null) {
            fromScreen = "";
        }
        prefs = new PrefsStore(this);
        uiHelper = new SongActions(this);
        uiHelper.setRtlDirection(getWindow());
        uiHelper.setStatusBarTransparent(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        googleSignInButton = findViewById(R.id.btn_login_google);
        checkboxLayout = findViewById(R.id.ll_checkbox);
        rememberMeCheckBox = findViewById(R.id.cb_rememberme);
        emailField = findViewById(R.id.et_login_email);
        passwordField = findViewById(R.id.et_login_password);
        loginButton = findViewById(R.id.button_login);
        skipButton = findViewById(R.id.button_skip);
        signupLink = findViewById(R.id.tv_login_signup);
        forgotPasswordLink = findViewById(R.id.tv_forgotpass);
        signupLink.setTypeface(signupLink.getTypeface(), Typeface.BOLD);
        // Refills the form from the stored email and password only when remember-me was saved as
        // true.
        if (prefs.isRememberMe()) {
            emailField.setText(prefs.getEmail());
            passwordField.setText(prefs.getPassword());
            rememberMeCheckBox.setChecked(true);
        }

        // Tapping anywhere in the checkbox row toggles the box.
        checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rememberMeCheckBox.setChecked(!rememberMeCheckBox.isChecked());
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping opens MainActivity without saving any session.
                goToMain();
            }
        });
        signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                // CLEAR_TOP brings back an existing RegisterActivity above this screen instead of
                // stacking another one.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(i);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uiHelper.isOnline() ) {
                    // Asks for an ID token for the web client id, because that token is what
                    // firebaseSignInWithGoogle exchanges. Email is requested as well.
                    GoogleSignInOptions gso = (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
                    GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(LoginActivity.this, gso);
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, 112);
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the subscriber active only
        // while the screen is visible, so events posted while it is stopped do not reach onAds.
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }
}
