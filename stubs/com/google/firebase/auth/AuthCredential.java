/*
 * Stand-in for Firebase Auth's AuthCredential: what a sign-in is made with.
 */
package com.google.firebase.auth;

public class AuthCredential {

    AuthCredential() {
    }
}
