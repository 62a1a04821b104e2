// Stand-in for Firebase Auth's AuthResult: what signInWithCredential yields.
package com.google.firebase.auth;

/**
 * Firebase's AuthResult also gives additional user info and the credential.
 */
public interface AuthResult {

    FirebaseUser getUser();
}
