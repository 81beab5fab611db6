// Stand-in for the Google Mobile Ads SDK entry point: no ad service is reached from here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
        // Nothing to set up: the stand-in's ads need no SDK state.
    }
}
