/*
 * Reports an install to the promotion click endpoint, then stores the server's timer status and
 * starts PromoConversionService when that status is 0. start() checks the pending flag.
 * onHandleIntent gathers the device id, push token and referral id on a worker thread and posts
 * them, and onResponse clears the flag and stores the status. An error reply or a skipped request
 * leaves the flag set, so a later start() tries again.
 */
package zalveza.meretoons.services;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.appsflyer.AppsFlyerLib;
import com.ralrotix.networklib.NetworkManager;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

import zalveza.meretoons.MereToonsApplication;
import zalveza.meretoons.utils.EasyPref;
import zalveza.meretoons.utils.MTPreferences;

public class PromoInstallService extends IntentService implements Response.Listener<JSONObject>, Response.ErrorListener {

    private static final String STR_RID = "rId";
    private static final String STR_C_ID = "cId";
    private static final String STR_DEVICE_ID = "dId";
    public static final String TAG = PromoInstallService.class.getName();

    public static void start(Context context) {
        // getBoolean(true) treats an unset flag as pending, so the first start() runs the service.
        if (EasyPref.PromoInstallPending.getBoolean(true)) {
            Intent intent = new Intent(context, PromoInstallService.class);
            context.startService(intent);
        }
    }

    public PromoInstallService() {
        super(PromoInstallService.TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        boolean hasPhoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED;

        // Without the phone-state permission nothing is sent and the pending flag stays, so the
        // report waits for a later start().
        if (hasPhoneStatePermission) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = telephonyManager.getDeviceId();

                AppsFlyerLib.getInstance().setImeiData(deviceId);

                String firebaseMsgPushId = FirebaseInstanceId.getInstance().getToken();

                String referralId = MTPreferences.getKeyReferredBy(this);

                // All three values must be non-empty; a missing push token or referral id quietly
                // skips the request and keeps the flag set.
                if (!TextUtils.isEmpty(deviceId)
                        && !TextUtils.isEmpty(firebaseMsgPushId)
                        && !TextUtils.isEmpty(referralId)) {

                    // Encoding with the DEFAULT flag leaves each value ending in a newline as
                    // sent.
                    deviceId = Base64.encodeToString(deviceId.getBytes(), Base64.DEFAULT);
                    firebaseMsgPushId = Base64.encodeToString(firebaseMsgPushId.getBytes(), Base64.DEFAULT);
                    referralId = Base64.encodeToString(referralId.getBytes(), Base64.DEFAULT);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(STR_DEVICE_ID, deviceId);
                    jsonObject.put(STR_C_ID, firebaseMsgPushId);
                    jsonObject.put(STR_RID, referralId);


                    NetworkManager networkManager = NetworkManager.newInstance(this);
                    networkManager.jsonRequest(101, "https://cartoon-app.example/app/webroot/jsonapi/promoClick.php", false,
                            this, this, null, Request.Method.POST, jsonObject);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(JSONObject response, Request request) {
        if (MereToonsApplication.isDebuggable) {
            Log.d(TAG, "onResponse() called with: response = [" + response + "], request = [" + request + "]");
        }
        // Any reply that reaches here clears the pending flag, even one with success false, so the
        // install is not reported again.
        EasyPref.PromoInstallPending.put(false);
        boolean isSuccess = response.optBoolean("success", false);

        if (isSuccess) {
            // Data is available
            JSONObject dataJsonObject = response.optJSONObject("data");
            if (dataJsonObject != null) {
                // A missing timer_status stores -1, which fails the zero check below.
                int timerStatus = dataJsonObject.optInt("timer_status", -1);
                EasyPref.TimerStatus.put(timerStatus);
            }
        }


        // Reads the stored value rather than this reply, so a 0 saved earlier still starts
        // conversion when this reply carries no data.
        if (EasyPref.TimerStatus.getInt(-1) == 0) {
            startService(new Intent(this, PromoConversionService.class));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (MereToonsApplication.isDebuggable) {
            Log.d(TAG, "onErrorResponse() called with: error = [" + error + "]");
        }
    }
}
