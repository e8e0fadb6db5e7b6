// Stand-in for Firebase Realtime Database: the value a transaction reads and may replace.
package com.google.firebase.database;

public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return DataSnapshot.plain(value);
    }

    public void setValue(Object v) {
        value = FirebaseDatabase.norm(v);
    }
}
