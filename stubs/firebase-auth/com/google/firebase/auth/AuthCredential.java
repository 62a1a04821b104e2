// Stand-in for Firebase Auth's AuthCredential.
package com.google.firebase.auth;

/**
 * Carries nothing, unlike Firebase's, which names its provider and sign-in method.
 */
public class AuthCredential {

    AuthCredential() {
    }
}
