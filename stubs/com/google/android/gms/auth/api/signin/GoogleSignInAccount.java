/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth). The id is a 21-digit
 * number taken from a SHA-256 hash of the email; the id token is a base64url JSON payload
 * {"sub": id, "email": email}, which the FirebaseAuth stand-in reads back.
 */
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleSignInAccount {
    private final String email;
    private final String id;
    private final String idToken;

    GoogleSignInAccount(String email) {
        this.email = email;
        this.id = idFromEmail(email);
        try {
            JSONObject payload = new JSONObject();
            payload.put("sub", id);
            payload.put("email", email);
            this.idToken = Base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    private static String idFromEmail(String email) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(email.trim().toLowerCase().getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, hash).toString().substring(0, 21);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
