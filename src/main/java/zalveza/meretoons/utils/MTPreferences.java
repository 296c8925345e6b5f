/*
 * Static accessors over the app's "mereToons" SharedPreferences file: profile fields, tokens,
 * referral data, ad dividers and promotion settings. Every accessor opens the file through
 * getPreferences, so all of them share one store. Each getter supplies a fixed default for a
 * missing key. The string setters remove the key when given null. UpgradeChecker fills the
 * divider, app-referral and browse-time values from the server. Most writes use apply; the balance
 * flag and currency use commit.
 */
package zalveza.meretoons.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MTPreferences {

    /**
     * Opened by name on each call rather than cached, so any Context works and no static reference
     * is held.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static final String KEY_TOKEN = "tokenId";
    public static final String KEY_NAME = "name";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_DOB = "dob";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_REFERRED_BY = "referred_by";
    /**
     * The two divider keys double as the JSON field names UpgradeChecker reads from the server
     * reply.
     */
    public static final String KEY_BANNER_AD_DIVIDER = "bannerAdDivider";
    public static final String KEY_INTERSTITIAL_AD_DIVIDER = "interstitialAdDivider";
    public static final String KEY_REFERRAL_CODE = "referral_code";
    public static final String KEY_IS_PROFILE_SAVED = "isProfileSaved";
    public static final String KEY_IS_BALANCE_CHANGED = "IS_BALANCE_CHANGED";
    /**
     * Used both as getter defaults and by UpgradeChecker when the server omits a divider.
     */
    public static final int DEFAULT_VALUE_BANNER_AD_DIVIDER = 3;
    public static final int DEFAULT_VALUE_INTERSTITIAL_AD_DIVIDER = 10;
    public static final String KEY_ENABLE_APP_REF = "KEY_ENABLE_APP_REF";
    /**
     * These keys are private, so their values are only reachable through the accessors below.
     */
    private static final String KEY_APP_MIN_BROWSE_TIME = "KEY_APP_MIN_BROWSE_TIME";
    private static final String KEY_RUN_ONCE_APP_LAUNCH = "KEY_RUN_ONCE_APP_LAUNCH";
    private static final String PREFERENCE_USER_CURRENCY = "USER_CURRENCY";

    private static final String PREF_NAME = "mereToons";

    public static String getKeyReferredBy(Context context) {
        // "NA" marks a missing referrer; ReferrerDispatchService sends that string as-is when
        // nothing is stored.
        return getPreferences(context).getString(KEY_REFERRED_BY, "NA");
    }

    public static void setKeyReferredBy(Context context, String referredBy) {
        // For null the key is removed, and the putString that follows also runs; SharedPreferences
        // treats a null string as a removal, so the key ends up absent and the getter returns
        // "NA".
        if (referredBy == null) getPreferences(context).edit().remove(KEY_REFERRED_BY).apply();
        getPreferences(context).edit().putString(KEY_REFERRED_BY, referredBy).apply();
    }

    public static String getKeyReferralCode(Context context) {
        return getPreferences(context).getString(KEY_REFERRAL_CODE, "");
    }

    public static void setKeyReferralCode(Context context, String referralCode) {
        if (referralCode == null) getPreferences(context).edit().remove(KEY_REFERRAL_CODE).apply();
        getPreferences(context).edit().putString(KEY_REFERRAL_CODE, referralCode).apply();
    }

    public static String getTokenId(Context context) {
        // The "NA" default is what UpgradeChecker sends as tokenId when no token is stored.
        return getPreferences(context).getString(KEY_TOKEN, "NA");
    }

    public static void setTokenId(Context context, String tokenId) {
        if (tokenId == null) getPreferences(context).edit().remove(KEY_TOKEN).apply();
        getPreferences(context).edit().putString(KEY_TOKEN, tokenId).apply();
    }

    public static String getName(Context context) {
        return getPreferences(context).getString(KEY_NAME, "");
    }

    public static void setName(Context context, String name) {
        if (name == null) getPreferences(context).edit().remove(KEY_NAME).apply();
        getPreferences(context).edit().putString(KEY_NAME, name).apply();
    }

    public static String getLocation(Context context) {
        return getPreferences(context).getString(KEY_LOCATION, "");
    }

    public static void setLocation(Context context, String location) {
        if (location == null) getPreferences(context).edit().remove(KEY_LOCATION).apply();
        getPreferences(context).edit().putString(KEY_LOCATION, location).apply();
    }

    public static String getDOB(Context context) {
        return getPreferences(context).getString(KEY_DOB, "");
    }

    public static void setDOB(Context context, String dob) {
        if (dob == null) getPreferences(context).edit().remove(KEY_DOB).apply();
        getPreferences(context).edit().putString(KEY_DOB, dob).apply();
    }

    public static String getGender(Context context) {
        return getPreferences(context).getString(KEY_GENDER, "");
    }

    public static void setGender(Context context, String gender) {
        if (gender == null) getPreferences(context).edit().remove(KEY_GENDER).apply();
        getPreferences(context).edit().putString(KEY_GENDER, gender).apply();
    }

    /**
     * Generic boolean access under any caller-chosen key; the argument order is key, value, then
     * context.
     */
    public static boolean is(String key, boolean defaultValue, Context context) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void put(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getBannerAdDivider(Context context) {
        // Returns 3 until a divider has been stored.
        return getPreferences(context).getInt(KEY_BANNER_AD_DIVIDER, DEFAULT_VALUE_BANNER_AD_DIVIDER);
    }

    public static void putBannerAdDivider(Context context, int divider) {
        getPreferences(context).edit().putInt(KEY_BANNER_AD_DIVIDER, divider).apply();
    }

    public static int getInterstitialAdDivider(Context context) {
        // Returns 10 until a divider has been stored.
        return getPreferences(context).getInt(KEY_INTERSTITIAL_AD_DIVIDER, DEFAULT_VALUE_INTERSTITIAL_AD_DIVIDER);
    }

    public static void putInterstitialAdDivider(Context context, int divider) {
        getPreferences(context).edit().putInt(KEY_INTERSTITIAL_AD_DIVIDER, divider).apply();
    }

    public static void storeIsBalanceChanged(boolean flag, Context context) {
        SharedPreferences settings = getPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_IS_BALANCE_CHANGED, flag);
        // commit writes synchronously, unlike the apply calls elsewhere in this class, and its
        // result is ignored.
        editor.commit();
    }

    public static boolean retrieveIsBalanceChanged(Context context) {
        SharedPreferences settings = getPreferences(context);
        return settings.getBoolean(KEY_IS_BALANCE_CHANGED,false);
    }

    public static void storeCurrency(String currency, Context context) {
        SharedPreferences settings = getPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFERENCE_USER_CURRENCY, currency);
        editor.commit();
    }

    public static String retrieveCurrency(Context context) {
        SharedPreferences settings = getPreferences(context);
        // A missing currency yields a single space, not an empty string.
        return settings.getString(PREFERENCE_USER_CURRENCY,  " ");
    }

    public static boolean isEnabledAppRef(Context context) {
        return getPreferences(context).getBoolean(KEY_ENABLE_APP_REF, false);
    }

    public static void setEnabledAppRef(Context context, boolean update) {
        getPreferences(context).edit().putBoolean(KEY_ENABLE_APP_REF, update).apply();
    }

    public static int getAppMinBrowseTime(Context context) {
        // -1 when unset; UpgradeChecker also stores -1 when the server omits promoTime.
        return getPreferences(context).getInt(KEY_APP_MIN_BROWSE_TIME, -1);
    }

    public static void setAppMinBrowseTime(Context context, int updatedTime) {
        getPreferences(context).edit().putInt(KEY_APP_MIN_BROWSE_TIME, updatedTime).apply();
    }

    public static boolean isRunOnceAppLaunch(Context context) {
        return getPreferences(context).getBoolean(KEY_RUN_ONCE_APP_LAUNCH, false);
    }

    public static void setRunOnceAppLaunch(Context context, boolean update) {
        // apply writes in the background, so an immediate read in this process already sees the
        // new value.
        getPreferences(context).edit().putBoolean(KEY_RUN_ONCE_APP_LAUNCH, update).apply();
    }


}
