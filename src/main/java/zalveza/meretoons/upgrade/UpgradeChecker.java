/*
 * Asks the server whether a newer version of the app exists and applies the ad and promotion
 * settings it returns. checkForUpgrade posts the installed versionCode and the stored token as
 * JSON, with this object as both success and error listener. onResponse writes the returned
 * settings to MTPreferences and then calls onUpgrade once. It passes an UpgradeInfo only when the
 * reply has "success" true and a "data" object. Otherwise it passes nulls, or the VolleyError on
 * network failure.
 */
package zalveza.meretoons.upgrade;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.ralrotix.networklib.NetworkManager;

import org.json.JSONObject;

import zalveza.meretoons.activities.AdBaseActivity;
import zalveza.meretoons.utils.MTPreferences;

/**
 * Connects with webserver to check for any update.
 */
public class UpgradeChecker implements Response.Listener<JSONObject>, Response.ErrorListener {
    private UpgradeListener upgradeListener;
    /**
     * Set by checkForUpgrade and read later in onResponse to write preferences, so a response can
     * only be handled after checkForUpgrade has run.
     */
    private Context context;

    public UpgradeChecker(UpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    public void checkForUpgrade(Context context) {
        this.context = context;
        try {
            NetworkManager networkManager = NetworkManager.newInstance(context);
            JSONObject jsonBody = new JSONObject();
            // getPackageInfo can throw NameNotFoundException, and putting the value into
            // JSONObject can throw JSONException; both end in the catch below.
            jsonBody.put("versionCode", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            // When no token is stored, MTPreferences.getTokenId yields "NA", so that string is
            // sent.
            jsonBody.put("tokenId", MTPreferences.getTokenId(context));
            networkManager.jsonRequest(4000, "https://app.example/app/webroot/jsonapp/updateversion.php", false, this, this, null, Request.Method.POST, jsonBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        upgradeListener.onUpgrade(null, error);
    }

    @Override
    public void onResponse(JSONObject response, Request request) {
        JSONObject data = response.optJSONObject("data");

        // Without a "data" object nothing is written to preferences.
        if (data != null) {
            //latest data available.
            MTPreferences.putBannerAdDivider(context, data.optInt(MTPreferences.KEY_BANNER_AD_DIVIDER, MTPreferences.DEFAULT_VALUE_BANNER_AD_DIVIDER));
            MTPreferences.putInterstitialAdDivider(context, data.optInt(MTPreferences.KEY_INTERSTITIAL_AD_DIVIDER, MTPreferences.DEFAULT_VALUE_INTERSTITIAL_AD_DIVIDER));
            boolean enableAppRef = data.optBoolean("enableAppRef", false);
            MTPreferences.setEnabledAppRef(context, enableAppRef);
            // A missing promoTime stores -1, the same value getAppMinBrowseTime returns when
            // nothing is stored.
            MTPreferences.setAppMinBrowseTime(context, data.optInt("promoTime", -1));

            JSONObject adJsonObject = data.optJSONObject(AdBaseActivity.BaseAdConfig.KEY);
            if (adJsonObject != null) {
                String json = adJsonObject.toString();
                AdBaseActivity.BaseAdConfig.save(json);
                AdBaseActivity.BaseAdConfig.load(json);
            }
            // Every setting above is stored whether or not "success" is true; only the listener
            // outcome depends on it.
            boolean upgrade = response.optBoolean("success");
            if (upgrade) {
                UpgradeInfo upgradeInfo = new UpgradeInfo(data);
                upgradeListener.onUpgrade(upgradeInfo, null);
            } else {
                upgradeListener.onUpgrade(null, null);
            }

        } else upgradeListener.onUpgrade(null, null);

    }
}
