// Stand-in for Google Sign-In's GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    // Opens the stand-in sign-in screen, handing it the device's account if a test gave one.
    public Intent getSignInIntent() {
        Intent intent = new Intent(activity, SignInHubActivity.class);
        if (GoogleSignIn.accountIdToken != null) {
            Bundle account = new Bundle();
            account.putString(GoogleSignIn.KEY_ID_TOKEN, options.idTokenRequested ? GoogleSignIn.accountIdToken : null);
            intent.putExtra(SignInHubActivity.EXTRA_ACCOUNT, account);
        }
        return intent;
    }
}
