// Stand-in for AdMob: an ad error.
package com.google.android.gms.ads;

public class AdError {
}
