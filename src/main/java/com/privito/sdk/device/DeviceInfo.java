/*
 * Collects device facts for outgoing requests in two groups. Screen size, locale, WebView user
 * agent and device identity are built once and cached for the process. Location, connection type,
 * orientation and mobile operator are read again on each getDynamicData call. Readings that need a
 * permission check it first and fall back to UNKNOWN or null without it. The first getDeviceParams
 * call can block for up to 3 seconds while the user agent is read on the main thread.
 */
package com.privito.sdk.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.privito.sdk.network.MobileNetworkOperatorParams;
import com.privito.sdk.network.VisitorDetectedLocation;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceInfo {

    /**
     * Volatile so the double-checked locking in getDeviceParams sees a fully built value once set;
     * it is never cleared.
     */
    private static volatile DeviceParams cachedDeviceParams;

    /**
     * Written on the main thread by getUserAgent and read by the waiting caller. It keeps its
     * value across calls, so a timed-out or failed read returns the field's initial value or one
     * from an earlier call.
     */
    @Nullable
    private static String userAgent = "";

    /**
     * checkCallingOrSelfPermission is true if either the process making an incoming IPC call or
     * this app holds the permission.
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Reads the WebView user agent on the main thread, waiting at most 3 seconds for it.
    @Nullable
    private static String getUserAgent(final Context context) {
        final CountDownLatch latch = new CountDownLatch(1);

        // WebView must be created on the main thread, so from another thread the read is posted
        // there rather than done on the calling thread.
        Runnable read = new Runnable() {
            @Override
            public void run() {
                try {
                    userAgent = new WebView(context).getSettings().getUserAgentString();
                } catch (Exception e) {
                    PrivitoLogger.error(e.getMessage(), e);
                } finally {
                    latch.countDown();
                }
            }
        };
        // On the main thread the read runs inline, the latch is already at zero and the await
        // below returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            read.run();
        } else {
            new Handler(Looper.getMainLooper()).post(read);
        }

        try {
            // Returns after 3 seconds even if the posted runnable has not run.
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            PrivitoLogger.error(e.getMessage(), e);
        }
        // After a timeout the posted read may still finish later and overwrite the shared field
        // for the next caller.
        return userAgent;
    }

    public enum InternetAccessType {
        WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, UNKNOWN
    }

    @NonNull
    private static InternetAccessType getConnectionType(@NonNull Context context) {
        InternetAccessType result;
        // Without ACCESS_NETWORK_STATE the active network cannot be read, so the type is reported
        // as UNKNOWN.
        if (!hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            result = InternetAccessType.UNKNOWN;
        } else {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            // No active network gives UNKNOWN, Wi-Fi gives WIFI, mobile is refined by
            // getMobileConnectionType, and any other transport type gives UNKNOWN.
            result = network == null ? InternetAccessType.UNKNOWN
                    : network.getType() == ConnectivityManager.TYPE_WIFI ? InternetAccessType.WIFI
                    : network.getType() == ConnectivityManager.TYPE_MOBILE ? getMobileConnectionType(context) : InternetAccessType.UNKNOWN;
        }
        return result;
    }

    @NonNull
    private static InternetAccessType getMobileConnectionType(@NonNull Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Maps each radio technology to a generation; for example NETWORK_TYPE_HSPAP gives
        // MOBILE_3G, and NETWORK_TYPE_EHRPD is grouped with 2G. Any type not listed reaches the
        // default and gives UNKNOWN.
        final int networkType = telephonyManager.getNetworkType();
        InternetAccessType result;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                result = InternetAccessType.MOBILE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                result = InternetAccessType.MOBILE_2G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                result = InternetAccessType.MOBILE_4G;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                result = InternetAccessType.UNKNOWN;
                break;
        }
        return result;
    }

    public enum ScreenOrientation {
        LANDSCAPE, PORTRAIT, UNKNOWN
    }

    @NonNull
    private static ScreenOrientation getScreenOrientation(@NonNull Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Any value other than landscape or portrait, such as ORIENTATION_UNDEFINED, becomes
        // UNKNOWN.
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? ScreenOrientation.LANDSCAPE :
                configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? ScreenOrientation.PORTRAIT :
                        ScreenOrientation.UNKNOWN;
    }

    @Nullable
    private static MobileNetworkOperatorParams getMobileNetworkOperatorParams(@NonNull Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string is split after its first three characters, e.g. "12345" gives "123"
        // and "45"; a null or empty string returns null.
        String networkOperator = telephonyManager.getNetworkOperator();
        if (!TextUtils.isEmpty(networkOperator)) {
            try {
                return new MobileNetworkOperatorParams(networkOperator.substring(0, 3), networkOperator.substring(3));
            } catch (IllegalArgumentException e) {
                // If MobileNetworkOperatorParams rejects the parts with IllegalArgumentException,
                // the error is logged and null is returned.
                PrivitoLogger.error("In carrier field got wrong params", e);
            }
        }
        return null;
    }

    @NonNull
    private static VisitorDetectedLocation getVisitorLocation(@NonNull Context context) {
        // Always returns an object; latitude and longitude are copied in only when getLocation
        // finds a fix, otherwise they keep what a new VisitorDetectedLocation holds.
        VisitorDetectedLocation visitorDetectedLocation = new VisitorDetectedLocation();
        Location location = getLocation(context);
        if (location != null) {
            visitorDetectedLocation.latitude = location.getLatitude();
            visitorDetectedLocation.longitude = location.getLongitude();
        }
        return visitorDetectedLocation;
    }

    /**
     * The lint warning is silenced because both location permissions are checked at runtime before
     * any LocationManager call.
     */
    @SuppressLint("MissingPermission")
    @Nullable
    public static Location getLocation(@NonNull Context context) {
        Location location = null;
        boolean isAccessFineLocation = hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean isAccessCoarseLocation = hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (isAccessFineLocation || isAccessCoarseLocation) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // Only the cached last-known fix is read; no update is requested. GPS is used with
                // fine permission and GPS on, otherwise the network provider with coarse
                // permission and it on. If GPS is chosen but has no cached fix, null is returned.
                if (isAccessFineLocation && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } else if (isAccessCoarseLocation && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        }
        return location;
    }

    @NonNull
    public static Point getScreenSize(@NonNull Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // API 17 and up use getRealSize, the full display without decor subtracted; API 13 to 16
        // use getSize, which excludes system decor; older versions use the deprecated width and
        // height getters.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getRealDisplaySize(display) :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ? getDisplaySizeApi13(display) :
                        getLegacyDisplaySize(display);
    }

    private static Point getLegacyDisplaySize(@NonNull Display display) {
        return new Point(display.getWidth(), display.getHeight());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static Point getDisplaySizeApi13(@NonNull Display display) {
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Point getRealDisplaySize(@NonNull Display display) {
        Point point = new Point();
        display.getRealSize(point);
        return point;
    }

    @NonNull
    static DeviceLocale getLocale(@NonNull Context context) {
        // Country and language stay null when the configuration or its locale is missing, and
        // DeviceLocale is built with those nulls.
        String country = null;
        String language = null;
        final Configuration config = context.getResources().getConfiguration();
        if (config != null && config.locale != null) {
            country = config.locale.getCountry();
            language = config.locale.getLanguage();
        }
        return new DeviceLocale(country, language);
    }

    @NonNull
    public static DeviceParams getDeviceParams(@NonNull Context context) {
        // The outer check skips the lock once cached, and the inner one stops two threads that
        // both saw null from building twice. Only the first caller's context is used.
        if (cachedDeviceParams == null) {
            synchronized (DeviceInfo.class) {
                if (cachedDeviceParams == null) {
                    cachedDeviceParams = buildDeviceParams(context);
                }
            }
        }
        return cachedDeviceParams;
    }

    @NonNull
    private static DeviceParams buildDeviceParams(@NonNull Context context) {
        // Steps run in this order on the calling thread; the user agent step can block it for up
        // to 3 seconds.
        return new DeviceParams.Builder()
                .setScreenSize(getScreenSize(context))
                .setLocale(getLocale(context))
                .setUserAgent(getUserAgent(context))
                .setDeviceIdentity(DeviceIdentityProvider.getDeviceIdentity(context))
                .build();
    }

    @NonNull
    public static DynamicData getDynamicData(@NonNull Context context) {
        // Built fresh on every call, not cached, since location, connection, orientation and
        // operator can change; each reading repeats its permission checks, and the operator params
        // may be null.
        DynamicData dynamicData = new DynamicData();
        dynamicData.setVisitorDetectedLocation(getVisitorLocation(context));
        dynamicData.setInternetAccessType(getConnectionType(context));
        dynamicData.setScreenOrientation(getScreenOrientation(context));
        dynamicData.setMobileNetworkOperatorParams(getMobileNetworkOperatorParams(context));
        return dynamicData;
    }
}
