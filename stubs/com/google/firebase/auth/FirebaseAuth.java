/*
 * Stand-in for Firebase Auth: one in-memory session per process. Signing in with a Google
 * credential reads the id token's payload ({"sub", "email"}, base64url, as the Google Sign-In
 * stand-in writes it); the user's uid is taken from a SHA-256 hash of "sub".
 */
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Fails with an IllegalArgumentException when the credential's token cannot be read.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            byte[] payload = Base64.decode(credential.idToken, Base64.URL_SAFE);
            JSONObject token = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            String sub = token.getString("sub");
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(sub.getBytes(StandardCharsets.UTF_8));
            String uid = Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP).substring(0, 28);
            currentUser = new FirebaseUser(uid, token.getString("email"));
            return Tasks.forResult(new AuthResult(currentUser));
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("Invalid Google id token", e));
        }
    }

    public void signOut() {
        currentUser = null;
    }
}
