/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a location (list of keys) in the
 * FirebaseDatabase stand-in's tree. Reads are delivered on the main thread, as Firebase does.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long pushCounter = new SecureRandom().nextLong() >>> 1;

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * A child with a new unique key: 8 characters of the current time, then 12 of a counter, so
     * keys sort in the order they were made.
     */
    public DatabaseReference push() {
        char[] id = new char[20];
        long time = System.currentTimeMillis();
        long counter;
        synchronized (DatabaseReference.class) {
            counter = ++pushCounter;
        }
        for (int i = 7; i >= 0; i--, time >>>= 6) id[i] = PUSH_CHARS.charAt((int) (time & 63));
        for (int i = 19; i >= 8; i--, counter >>>= 6) id[i] = PUSH_CHARS.charAt((int) (counter & 63));
        return child(new String(id));
    }

    /**
     * The last key of the location; null for the root.
     */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Writes at once; null removes the location.
     */
    public Task<Void> setValue(Object value) {
        database.write(path, FirebaseDatabase.toTree(value));
        return Tasks.forResult(null);
    }

    /**
     * The whole tree is local, so there is nothing to keep synced.
     */
    public void keepSynced(boolean keepSynced) {
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (database.loadError != null) {
                listener.onCancelled(database.loadError);
            } else {
                listener.onDataChange(new DataSnapshot(getKey(), database.read(path)));
            }
        });
    }
}
