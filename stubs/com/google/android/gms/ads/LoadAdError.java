// Stand-in for AdMob: a failed ad load (here always: no fill).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
