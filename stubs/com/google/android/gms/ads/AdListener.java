/*
 * Only onAdClosed exists here; the SDK's AdListener has more callbacks.
 */
package com.google.android.gms.ads;

/**
 * Stands in for the ad service's listener; only the closed call is used.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
