/*
 * Stand-in for Firebase Auth's FirebaseUser: the signed-in user. The app only asks whether there
 * is one.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }
}
