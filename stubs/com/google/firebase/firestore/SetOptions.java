// Stand-in for Cloud Firestore: set options. merge() = keep the fields not written.
package com.google.firebase.firestore;

public class SetOptions {
    private SetOptions() {}

    public static SetOptions merge() {
        return new SetOptions();
    }
}
