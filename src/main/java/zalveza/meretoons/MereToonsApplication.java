package zalveza.meretoons;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import zalveza.meretoons.utils.EasyPref;

public class MereToonsApplication extends Application {
    /**
     * From the manifest's debuggable flag, set in onCreate.
     */
    public static boolean isDebuggable;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // EasyPref must be ready before any activity or service reads it.
        EasyPref.init(this);
        isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The app's one analytics tracker, created on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }

    public void sendScreenName(String screenName) {
        Tracker tracker = getDefaultTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
