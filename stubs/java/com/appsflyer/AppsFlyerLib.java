// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib: device ids and in-app events are recorded
// (per installed application) instead of sent to AppsFlyer.
package com.appsflyer;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;
    private final Application app;
    private String androidId;
    private String imei;
    private final List<Pair<String, Map<String, Object>>> trackedEvents = new ArrayList<>();

    private AppsFlyerLib(Application app) {
        this.app = app;
    }

    public static synchronized AppsFlyerLib getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new AppsFlyerLib(app);
        }
        return instance;
    }

    public synchronized void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    public synchronized void setImeiData(String imei) {
        this.imei = imei;
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        trackedEvents.add(Pair.create(eventName, (Map<String, Object>) new HashMap<>(eventValues)));
    }

    // Read by a run or test.
    public synchronized String getAndroidIdData() {
        return androidId;
    }

    public synchronized String getImeiData() {
        return imei;
    }

    public synchronized List<Pair<String, Map<String, Object>>> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }
}
