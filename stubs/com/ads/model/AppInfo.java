/*
 * An absent key yields an empty string through optString, not an exception.
 */
package com.ads.model;

import org.json.JSONObject;

/**
 * Stands in for the cross-promotion server's app entry, read from its JSON object.
 */
public class AppInfo {
    private final JSONObject json;

    public AppInfo(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return json.optString("id");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getShortDesc() {
        return json.optString("shortDesc");
    }

    public String getPackage() {
        return json.optString("package");
    }

    public String getIconName() {
        return json.optString("iconName");
    }

    public String getBannerName() {
        return json.optString("bannerName");
    }
}
