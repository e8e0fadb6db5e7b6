// Stand-in for AdMob: a banner size (the empty banner ignores it).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private AdSize() {}

    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
