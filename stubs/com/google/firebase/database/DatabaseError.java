/*
 * Stand-in for Firebase Realtime Database's DatabaseError: why a read was cancelled. The stand-in
 * cancels reads with UNAVAILABLE when its JSON file cannot be read.
 */
package com.google.firebase.database;

public class DatabaseError {
    public static final int DISCONNECTED = -4;
    public static final int NETWORK_ERROR = -24;
    static final int UNAVAILABLE = -10;

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
