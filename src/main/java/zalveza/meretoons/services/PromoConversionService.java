/*
 * Sends the stored promo key together with the device id to the conversion endpoint as a POST, on
 * the IntentService worker thread. MyFirebaseMessagingService and PromoInstallService start it
 * when the stored timer status is 0. Replies of either kind are only logged, and this class does
 * not clear the stored key.
 */
package zalveza.meretoons.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.appsflyer.AppsFlyerLib;
import com.ralrotix.networklib.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

import zalveza.meretoons.utils.EasyPref;

public class PromoConversionService extends IntentService implements Response.Listener, Response.ErrorListener {

    private static final String STR_KEY = "key";
    private static final String STR_DEVICE_ID = "dId";

    public static final String TAG = PromoConversionService.class.getName();

    public PromoConversionService() {
        super(PromoConversionService.TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String key = EasyPref.PromoKey.getString();
        // With no stored key there is nothing to report, so the service ends without a request.
        if (TextUtils.isEmpty(key)) return;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Reading the device id can throw SecurityException without the phone-state
            // permission; the catch below then skips the request.
            String deviceId = telephonyManager.getDeviceId();
            // The id goes to the AppsFlyer SDK before the empty check, so a null or empty id is
            // passed on too.
            AppsFlyerLib.getInstance().setImeiData(deviceId);
            if (!TextUtils.isEmpty(deviceId)) {
                // Android's Base64 DEFAULT flag appends a line break, so both values reach the
                // server ending in a newline; a key "ab", for instance, is sent as "YWI=" plus a
                // newline.
                deviceId = Base64.encodeToString(deviceId.getBytes(), Base64.DEFAULT);
                key = Base64.encodeToString(key.getBytes(), Base64.DEFAULT);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(STR_DEVICE_ID, deviceId);
                jsonObject.put(STR_KEY, key);
                NetworkManager networkManager = NetworkManager.newInstance(this);
                networkManager.jsonRequest(101, "https://cartoon-app.example/app/webroot/jsonapi/promoConversion.php", false,
                        this, this, null, Request.Method.POST, jsonObject);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Object response, Request request) {
        Log.d(TAG, "onResponse() called with: response = [" + response + "], request = [" + request + "]");
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(TAG, "onErrorResponse() called with: error = [" + error + "]");
    }
}
