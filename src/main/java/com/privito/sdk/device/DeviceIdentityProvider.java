/*
 * Resolves the device id on every call: the system ANDROID_ID when it is set, otherwise an id read
 * from private preferences, generated as a random UUID and stored on first need. The stored id is
 * reused afterwards, so the fallback stays the same across calls and launches while the
 * preferences survive.
 */
package com.privito.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The id the ad server knows this device by: ANDROID_ID, or when the system has none a random id
 * kept in the SDK's preferences.
 */
public final class DeviceIdentityProvider {

    private static final String PREFS = "com.privito.sdk";
    private static final String KEY_DEVICE_ID = "device_id";

    private DeviceIdentityProvider() {
    }

    public static final class DeviceIdentity {
        @NonNull
        public final String deviceId;

        DeviceIdentity(@NonNull String deviceId) {
            this.deviceId = deviceId;
        }
    }

    @NonNull
    public static DeviceIdentity getDeviceIdentity(@NonNull Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty counts both null and an empty string as having no system id.
        if (TextUtils.isEmpty(deviceId)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // A null result means no id has been stored yet.
            deviceId = prefs.getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                // apply updates the in-memory preferences at once and writes to disk later, so a
                // following call in this process already reads the same id.
                prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
            }
        }
        return new DeviceIdentity(deviceId);
    }
}
