/*
 * setAdUnitId is ignored, and show() calls onAdClosed before returning.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stands in for the ad service's full-screen ad. It is loaded at once, and showing it closes it
 * at once, so the listener's closed call runs.
 */
public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        listener.onAdClosed();
    }
}
