// Stand-in for the Google Mobile Ads SDK interstitial: no network and no ad screen. A load
// completes on the main looper; show() opens the "ad" and the user closes it on the next turn
// of the looper, so the listener sees the same calls as with the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener = new AdListener() { };
    private String adUnitId = "";
    private boolean loaded = false;
    private boolean showing = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        showing = true;
        listener.onAdOpened();
        handler.post(new Runnable() {
            @Override
            public void run() {
                showing = false;
                listener.onAdClosed();
            }
        });
    }
}
