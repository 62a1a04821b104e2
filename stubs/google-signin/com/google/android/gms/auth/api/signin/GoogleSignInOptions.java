// Stand-in for Google Sign-In's GoogleSignInOptions.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    final boolean idTokenRequested;

    private GoogleSignInOptions(boolean idTokenRequested) {
        this.idTokenRequested = idTokenRequested;
    }

    public static final class Builder {

        private boolean idTokenRequested;

        public Builder(GoogleSignInOptions options) {
            idTokenRequested = options.idTokenRequested;
        }

        /**
         * The server client id is dropped, while the library makes it the audience of the id
         * token.
         */
        public Builder requestIdToken(String serverClientId) {
            idTokenRequested = true;
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenRequested);
        }
    }
}
