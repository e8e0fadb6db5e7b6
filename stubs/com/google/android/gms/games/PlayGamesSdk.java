// Stand-in for Google Play Games: SDK setup, which the stand-ins do not need.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    private PlayGamesSdk() {}

    public static void initialize(Context context) {
    }
}
