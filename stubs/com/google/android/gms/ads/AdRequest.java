/*
 * Its Builder offers only build(), unlike the SDK's.
 */
package com.google.android.gms.ads;

/**
 * Stands in for the ad service's ad request. It carries nothing.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
