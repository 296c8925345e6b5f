// Stand-in for the modified Volley's com.android.volley.VolleyLog: formatted log lines, tag "Volley".
package com.android.volley;

import android.util.Log;

import java.util.Locale;

public class VolleyLog {
    public static final String TAG = "Volley";

    public static void e(Throwable tr, String format, Object... args) {
        Log.e(TAG, String.format(Locale.US, format, args), tr);
    }

    public static void wtf(String format, Object... args) {
        Log.wtf(TAG, String.format(Locale.US, format, args));
    }
}
