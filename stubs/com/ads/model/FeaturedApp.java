package com.ads.model;

/**
 * Stands in for the cross-promotion server's featured entry. The app only keeps the list, so it
 * holds nothing.
 */
public class FeaturedApp {
}
