/*
 * Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth): the options a
 * GoogleSignInClient is built with.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    final String serverClientId;
    final boolean requestEmail;

    GoogleSignInOptions(String serverClientId, boolean requestEmail) {
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean requestEmail;

        public Builder() {
        }

        /**
         * Stored only; the stub's id token is an email hash, not a Google-issued token.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            this.requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, requestEmail);
        }
    }
}
