/*
 * Wraps LocationManager for one Activity. It reports which providers are on, opens a dialog that
 * sends the user to the location settings screen, and picks the newer of the last known GPS and
 * network fixes. It can also turn a fix into an address. startLocationListener registers a
 * listener that passes the first fix to the LocationCallback, then clears the callback and
 * unregisters itself. Permission checks go through BaseActivity, so the Activity given must be a
 * BaseActivity.
 */
package zalveza.meretoons.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.List;

import zalveza.meretoons.activities.BaseActivity;

/**
 * This class is used to provide last best know location and listens for location changes provided by LocationManager
 */
public class LocationUtil {

    /**
     * Kept so isShowingSettingAlert can stop a second dialog from being opened over the first.
     */
    private Dialog locationEnableDialog;
    /**
     * Both coarse and fine location are checked together by isPermitted.
     */
    public static String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private LocationCallback locationCallback;
    private LocationListener locationListener;
    private Activity activity;
    private final LocationManager locationManager;

    public LocationUtil(Activity activity, LocationCallback locationCallback) {
        this.activity = activity;
        this.locationCallback = locationCallback;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Created once here, so the same instance is registered by startLocationListener and
        // removed by removeListener.
        locationListener = getLocationListener();
    }

    public boolean isShowingSettingAlert() {
        return this.locationEnableDialog != null && this.locationEnableDialog.isShowing();
    }

    public void showSettingsAlert() {
        // The dialog is skipped only when one is already showing or both providers are on; for
        // example, with GPS off and network on it still appears.
        if (isShowingSettingAlert() || (isGpsEnabled() && isNetEnabled()))
            return;
        AlertDialog.Builder alertDialog;
        // From API 22 on, the builder uses the device default light alert theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            alertDialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        } else {
            alertDialog = new AlertDialog.Builder(activity);
        }
        alertDialog.setTitle("Location Services Not Active");
        alertDialog.setMessage("Please enable Location Services and GPS");
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivity(myIntent);
                            // Updates are requested as soon as the settings screen opens, not
                            // after it returns; startLocationListener does nothing without
                            // permission.
                            startLocationListener();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel",
                null);
        locationEnableDialog = alertDialog.create();
        // Touches outside the dialog do not dismiss it, so the user has to press a button.
        locationEnableDialog.setCanceledOnTouchOutside(false);
        locationEnableDialog.show();
    }

    public boolean canGetLocation() {
        boolean gpsEnabled = isGpsEnabled();
        boolean netEnabled = isNetEnabled();
        return gpsEnabled || netEnabled;
    }

    public boolean isNetEnabled() {
        boolean isNetEnabled = false;
        try {
            isNetEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetEnabled;
    }

    public boolean isGpsEnabled() {
        boolean isGPSEnabled = false;
        try {
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isGPSEnabled;
    }


    public boolean isPermitted() {
        // Casts to BaseActivity, so any other Activity type throws ClassCastException here.
        return ((BaseActivity) activity).isPermitted(LOCATION_PERMISSIONS);
    }

    /**
     * Returns the newer of the last known GPS and network locations, or null without location permission.
     */
    public Location getLastBestLocation() {
        Location locationGPS = null;
        if (!isPermitted()) {
            return locationGPS;
        }
        locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // A missing fix keeps its time at 0 so the comparison below still works.
        long GPSLocationTime = 0;
        if (null != locationGPS) {
            GPSLocationTime = locationGPS.getTime();
        }

        long NetLocationTime = 0;

        if (null != locationNet) {
            NetLocationTime = locationNet.getTime();
        }

        // Only a strictly newer GPS fix wins; for example, GPS at 1000 ms and network at 2000 ms
        // gives -1000, so network is returned. Ties go to network, and when both fixes are missing
        // the null network fix is returned.
        if (0 < GPSLocationTime - NetLocationTime) {
            return locationGPS;
        } else {
            return locationNet;
        }
    }

    @Nullable
    public Address getAddress(Location location) {
        if (location != null) {
            Geocoder geocoder = new Geocoder(activity);
            try {
                // At most one address is requested; an IOException from the geocoder is printed
                // and null is returned.
                List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addressList != null && addressList.size() > 0)
                    return addressList.get(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public void removeListener() {
        // Skips unregistering without permission, matching startLocationListener, which only
        // registers when permitted.
        if (!isPermitted()) return;
        if (locationListener != null)
            locationManager.removeUpdates(locationListener);
    }

    @NonNull
    private LocationListener getLocationListener() {
        if (locationListener == null) {
            locationListener = new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    if (locationCallback != null)
                        locationCallback.onLocationChanged(location);
                    // The callback is cleared and updates are removed after the first fix, so the
                    // callback gets at most one location.
                    locationCallback = null;
                    locationManager.removeUpdates(locationListener);
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
            };
        }
        return locationListener;
    }

    public void startLocationListener() {
        if (!isPermitted()) return;
        // Updates are requested with a 1000 m minimum distance and a 5 minute minimum interval
        // (1000 * 60 * 5 = 300000 ms).
        final int DISTANCE_BETWEEN_LOCATION = 1000; // in Meters
        final int TIME_BETWEEN_LOCATION = 1000 * 60 * 5;  // in Milliseconds
        String provider = LocationManager.NETWORK_PROVIDER;
        // GPS is preferred when enabled; otherwise the network provider is used without checking
        // whether it is enabled.
        if (isGpsEnabled())
            provider = LocationManager.GPS_PROVIDER;
        locationManager.requestLocationUpdates(provider, TIME_BETWEEN_LOCATION, DISTANCE_BETWEEN_LOCATION, locationListener);
    }

    public interface LocationCallback {
        void onLocationChanged(Location location);
    }
}
