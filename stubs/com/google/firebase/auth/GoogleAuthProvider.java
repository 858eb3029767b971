/*
 * Stand-in for Firebase Auth's GoogleAuthProvider: turns a Google id token into a credential.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential();
    }
}
