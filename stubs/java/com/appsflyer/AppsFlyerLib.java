// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib: device ids and in-app events are accepted
// and dropped instead of sent to AppsFlyer.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setAndroidIdData(String androidId) {
    }

    public void setImeiData(String imei) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
