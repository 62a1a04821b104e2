// Stand-in for Firebase Auth's FirebaseAuth: no network and no account. A
// credential sign-in fails, as for a credential Firebase does not accept, unless a test gave the stand-in an
// account with standInUser; then it signs that account in. Tasks are real play-services-tasks ones, so their
// listeners run on the main Looper.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser account;
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Test hook: gives the stand-in this account and signs it in; a later credential sign-in signs it in again
     * after a sign-out. A null uid takes the account away and signs out.
     */
    public static void standInUser(String uid, String displayName, String email) {
        INSTANCE.account = uid == null ? null : new FirebaseUser(uid, displayName, email);
        INSTANCE.currentUser = INSTANCE.account;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = account;
        if (user == null) {
            // This is a plain Exception, where Firebase fails with a FirebaseAuthException
            // subclass, so code that checks for those types sees neither.
            return Tasks.forException(new Exception("The supplied auth credential is not accepted: the stand-in has no account."));
        }
        currentUser = user;
        return Tasks.forResult(() -> user);
    }
}
