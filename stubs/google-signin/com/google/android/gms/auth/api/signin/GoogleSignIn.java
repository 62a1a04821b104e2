// Stand-in for Google Sign-In's GoogleSignIn: no Google account on the
// device, so signing in ends as when the user backs out, unless a test gave one with standInAccount.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String KEY_ID_TOKEN = "idToken";

    // The id token of the device's account, or null when there is none.
    static String accountIdToken;

    private GoogleSignIn() {
    }

    /** Test hook: puts an account with this id token on the device (null: no account again). */
    public static void standInAccount(String idToken) {
        accountIdToken = idToken;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Bundle account = data == null ? null : data.getBundleExtra(SignInHubActivity.EXTRA_ACCOUNT);
        if (account == null) {
            // This is a plain Exception, not the ApiException with status code 12501 that the
            // library gives, so there is no getStatusCode to read.
            return Tasks.forException(new Exception("12501: sign-in cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(account.getString(KEY_ID_TOKEN)));
    }
}
