// Stand-in for Google Sign-In's SignInHubActivity, the screen that
// getSignInIntent() opens; the app's manifest declares it (the real library's manifest would bring it). It shows
// nothing and finishes at once: RESULT_CANCELED with no data when the device has no account, as when the user
// backs out; RESULT_OK with the account when a test gave one (GoogleSignIn.standInAccount).
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_ACCOUNT = "com.google.android.gms.auth.api.signin.account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle account = getIntent().getBundleExtra(EXTRA_ACCOUNT);
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account));
        }
        finish();
    }
}
