/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth). The id is a 21-digit
 * number taken from a SHA-256 hash of the email; it also stands as the id token, which the
 * FirebaseAuth stand-in takes without reading.
 */
package com.google.android.gms.auth.api.signin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleSignInAccount {
    private final String email;
    private final String id;

    GoogleSignInAccount(String email) {
        this.email = email;
        this.id = idFromEmail(email);
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return id;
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
