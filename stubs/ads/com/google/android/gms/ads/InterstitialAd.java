/*
 * Stand-in for Google Mobile Ads' InterstitialAd. It never loads, so isLoaded() stays false and
 * show() is never reached by the app; no network is used.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
