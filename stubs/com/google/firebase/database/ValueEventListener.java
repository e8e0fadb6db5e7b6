// Stand-in for Firebase Realtime Database: gets a location's value, then each change to it.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
