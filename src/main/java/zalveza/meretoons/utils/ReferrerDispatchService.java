/*
 * Background service that reads the stored referrer, "NA" when none is stored, and posts it as
 * {"referrer": value} when the device is online. When there is no connection it sends nothing and
 * schedules no retry. Errors are printed and the response body is ignored.
 */
package zalveza.meretoons.utils;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.ralrotix.networklib.Connectivity;
import com.ralrotix.networklib.NetworkManager;

import org.json.JSONObject;

/*
   Sends the stored referrer to the server when connected.
 */

public class ReferrerDispatchService extends IntentService implements Response.ErrorListener, Response.Listener<JSONObject>{

    public static final String TAG = "ReferrerDispatch";

    public ReferrerDispatchService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String referrer = MTPreferences.getKeyReferredBy(this);
        JSONObject payload = new JSONObject();
        try {
            payload.put("referrer", referrer);
            // When offline the request is skipped; the referrer stays in preferences for a later
            // start of this service.
            if(Connectivity.isConnected(this)) {
                NetworkManager networkManager = NetworkManager.newInstance(this);
                networkManager.jsonRequest(101, "https://ads.app.example/AppPromotion/get_install.php", false, this, this, null, Request.Method.POST, payload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The null check guards printStackTrace when no error object is passed.
        if(volleyError != null) {
            volleyError.printStackTrace();
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject, Request request) {

    }
}
