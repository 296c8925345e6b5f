/*
 * Builds the JSON objects the ad server requests are made of, each one fresh with no state kept in
 * the class. createInventoryJson gathers device, screen, locale, connection, carrier, position and
 * app data from DeviceInfo's static and dynamic readings, from Build and from the package manager,
 * and is marked for a worker thread. createHandshakeJson wraps a key, and createSizeJson gives the
 * ad slot in dp from either the banner size or the screen. The private constructor keeps the class
 * from being instantiated.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.DisplayMetrics;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.device.DeviceInfo;
import com.privito.sdk.device.DeviceParams;
import com.privito.sdk.device.DynamicData;
import com.privito.sdk.mediation.BannerSize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON parts of the ad server requests: the inventory (device, app and connection), the
 * handshake and the ad size.
 */
public final class JsonFactory {

    private JsonFactory() {
    }

    @WorkerThread
    @NonNull
    public static JSONObject createInventoryJson(@NonNull Context context) throws JSONException {
        DeviceParams params = DeviceInfo.getDeviceParams(context);
        DynamicData dynamicData = DeviceInfo.getDynamicData(context);
        JSONObject json = new JSONObject();
        json.put("deviceId", params.getIdentifiers().deviceId);
        json.put("userAgent", params.getUserAgent());
        json.put("os", "android");
        json.put("osVersion", Build.VERSION.RELEASE);
        json.put("manufacturer", Build.MANUFACTURER);
        json.put("model", Build.MODEL);

        JSONObject screen = new JSONObject();
        screen.put("width", params.getScreenSize().x);
        screen.put("height", params.getScreenSize().y);
        screen.put("density", context.getResources().getDisplayMetrics().density);
        // Orientation, and below the connection type, are sent as their enum constant names.
        screen.put("orientation", dynamicData.getScreenOrientation().name());
        json.put("screen", screen);

        JSONObject locale = new JSONObject();
        locale.put("country", params.getLocale().country);
        locale.put("language", params.getLocale().language);
        json.put("locale", locale);

        json.put("connection", dynamicData.getInternetAccessType().name());
        MobileNetworkOperatorParams operator = dynamicData.getMobileNetworkOperatorParams();
        // The carrier object is added only when an operator is known; otherwise the carrier key is
        // absent altogether.
        if (operator != null) {
            JSONObject carrier = new JSONObject();
            carrier.put("mcc", operator.mcc);
            carrier.put("mnc", operator.mnc);
            json.put("carrier", carrier);
        }
        VisitorDetectedLocation location = dynamicData.getVisitorDetectedLocation();
        // Location needs both coordinates, so a position with only one of them is left out
        // entirely and the server never gets half a location.
        if (location != null && location.latitude != null && location.longitude != null) {
            JSONObject geo = new JSONObject();
            geo.put("latitude", location.latitude.doubleValue());
            geo.put("longitude", location.longitude.doubleValue());
            json.put("location", geo);
        }

        JSONObject app = new JSONObject();
        app.put("packageName", context.getPackageName());
        try {
            // If the package lookup throws, the catch below leaves the app object with its package
            // name but no version key.
            app.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always found
        }
        json.put("app", app);
        return json;
    }

    @NonNull
    public static JSONObject createHandshakeJson(@NonNull String handshakeKey) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("key", handshakeKey);
        return json;
    }

    /**
     * The ad's size in dp: the banner size, or the whole screen for a full-screen type.
     */
    @NonNull
    public static JSONObject createSizeJson(@NonNull Context context, @NonNull BannerSize bannerSize,
                                            @NonNull BannerType bannerType) throws JSONException {
        JSONObject json = new JSONObject();
        // Interstitial and video fill the screen, so their size is the screen's pixel size divided
        // by the density and rounded; for example 1080 x 2160 px at density 2.75 gives 392.7 and
        // 785.45, so 393 x 785 dp. Every other type takes the banner size as given.
        if (bannerType == BannerType.INTERSTITIAL || bannerType == BannerType.VIDEO) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            Point screen = DeviceInfo.getScreenSize(context);
            json.put("width", Math.round(screen.x / metrics.density));
            json.put("height", Math.round(screen.y / metrics.density));
        } else {
            json.put("width", bannerSize.getWidth());
            json.put("height", bannerSize.getHeight());
        }
        return json;
    }
}
