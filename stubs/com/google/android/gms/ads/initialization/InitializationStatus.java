// Stand-in for AdMob: the result of setup (carries nothing).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
