/*
 * Stand-in for Firebase Realtime Database's ValueEventListener: receives the value at a location,
 * or the reason the read failed.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
