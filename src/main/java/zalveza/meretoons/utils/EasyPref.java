/*
 * Enum-based preference store where each constant's name() is its key in one SharedPreferences
 * file named after the app's package. init must run with the Application before values persist.
 * Until then the getters return their defaults and the put methods do nothing. contains, remove
 * and clearAll use the file without a null check. Every write uses commit, so it finishes before
 * the call returns.
 */
package zalveza.meretoons.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lint is silenced because edit() hands back an editor that the callers commit on the same line.
 */
@SuppressLint("CommitPrefEdits")
public enum EasyPref {

    AString,
    ABoolean,
    AInt,
    IsSubscribedToNewsTopic,
    IsSubscribedToDevTopic,
    PromoKey,
    BaseAdConfig,
    TimerStatus,
    PromoInstallPending;
    /**
     * Static, so all constants share one file; it stays null until init is called.
     */
    private static SharedPreferences sp;

    public static void init(Application app) {
        Context context = app.getApplicationContext();
        // The application context is used, so the stored reference is not tied to any activity.
        sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public boolean contains() {
        return sp.contains(name());
    }

    public static void clearAll() {
        sp.edit().clear().commit();
    }

    public void remove() {
        edit().remove(name()).commit();
    }
    public String getString() {
        // The no-argument getters default to null, -1 and false.
        return getString(null);
    }

    public int getInt() {
        return getInt(-1);
    }

    public boolean getBoolean() {
        return getBoolean(false);
    }


    public String getString(String defaultValue) {
        return sp != null ? sp.getString(this.name(), defaultValue) : defaultValue;
    }

    public int getInt(int defaultValue) {
        return sp != null ? sp.getInt(this.name(), defaultValue) : defaultValue;
    }

    public boolean getBoolean(boolean defaultValue) {
        return sp != null ? sp.getBoolean(this.name(), defaultValue) : defaultValue;
    }

    public void put(String value) {
        if (sp != null) {
            edit().putString(this.name(), value).commit();
        }
    }

    public void put(int value) {
        if (sp != null) {
            edit().putInt(this.name(), value).commit();
        }
    }

    public void put(boolean value) {
        if (sp != null) {
            edit().putBoolean(this.name(), value).commit();
        }
    }

    private SharedPreferences.Editor edit() {
        return sp.edit();
    }

}
