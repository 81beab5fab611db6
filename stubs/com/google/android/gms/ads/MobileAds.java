// Stand-in for the Google Mobile Ads SDK entry point: no ad service is reached from here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized = false;

    public static void initialize(Context context) {
        initialized = true;
    }
}
