// Stand-in for Firebase's app setup: the stand-ins need none, so this does nothing.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private FirebaseApp() {}

    public static void initializeApp(Context context) {
    }
}
