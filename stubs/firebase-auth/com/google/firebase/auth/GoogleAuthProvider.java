// Stand-in for Firebase Auth's GoogleAuthProvider.
package com.google.firebase.auth;

public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (idToken == null && accessToken == null) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        // The credential carries neither token here, unlike Firebase's.
        return new AuthCredential();
    }
}
