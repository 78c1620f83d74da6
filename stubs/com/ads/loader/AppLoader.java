/*
 * Both fetches ignore the app id and call the listener at once on the caller's thread. Featured
 * entries are empty objects, one per JSON entry, and the url passed on is null.
 */
package com.ads.loader;

import android.content.Context;
import android.util.Log;

import com.ads.model.AppInfo;
import com.ads.model.FeaturedApp;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Stands in for the app maker's cross-promotion server. It reaches no server: both fetches hand
 * the listener the apps in a JSON list that only a test sets (none by default).
 */
public class AppLoader {
    private static String appsJson = "[]";

    private final AppLoaderListener listener;

    public interface AppLoaderListener {
        void onAppsLoaded(String json, ArrayList<AppInfo> list);

        void onFeaturedLoaded(String json, ArrayList<FeaturedApp> list, String url);

        void onLoadFinished(boolean hasFeatured);
    }

    public AppLoader(Context context, AppLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the JSON list of apps that later fetches hand on.
     */
    public static void setAppsJson(String json) {
        appsJson = json;
    }

    private static JSONArray entries() {
        try {
            return new JSONArray(appsJson);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void fetchAds(String appId) {
        JSONArray array = entries();
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new AppInfo(array.optJSONObject(i)));
        }
        listener.onAppsLoaded(appsJson, list);
    }

    public void fetchFeatured(String appId) {
        int count = entries().length();
        ArrayList<FeaturedApp> list = new ArrayList<FeaturedApp>();
        for (int i = 0; i < count; i++) {
            list.add(new FeaturedApp());
        }
        listener.onFeaturedLoaded(appsJson, list, null);
        listener.onLoadFinished(!list.isEmpty());
    }

    public void logClick(String appId, String id, String source) {
        Log.i("AppLoader", "click on " + id + " from " + source + " in " + appId);
    }
}
