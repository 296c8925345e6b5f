/*
 * Records reading progress for one comic, saving the current page locally and posting it to the
 * comic-page endpoint with the time read. The caller sets the page and start time, then calls
 * doSave. Each save resets the start time, so the next save reports only the time since. The
 * server's reply either updates the balance shown in the comic fragment, when that fragment is
 * resumed, or becomes a system notification. Tapping it reopens the comic or, once the last page
 * was saved, the main screen. A credited reply also flags the stored balance as changed.
 */
package zalveza.meretoons.fragments;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.ralrotix.networklib.NetworkManager;

import org.json.JSONObject;

import zalveza.meretoons.R;
import zalveza.meretoons.activities.BaseActivity;
import zalveza.meretoons.activities.MainActivity;
import zalveza.meretoons.activities.ViewComicActivity;
import zalveza.meretoons.utils.MTPreferences;

class SavePageTask implements Response.Listener<JSONObject> {

    private static final int ID_COMIC_SAVE_PAGE = 4000;

    /**
     * Application context, so saves and notifications keep working after the fragment's activity
     * is gone.
     */
    private Context context;
    private int currentPage;
    private String comicId;
    private String referrerId;
    private int totalPage;
    private String name;
    private long readStartTimeMillis;
    /**
     * Checked with isResumed on each reply; when it is not resumed, the reply becomes a
     * notification instead.
     */
    private ViewComicFragment fragment;
    /**
     * Network errors are only printed. A failed save shows nothing to the user, and the local page
     * has already been stored.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
        }
    };

    public SavePageTask(ViewComicFragment fragment, String comicId, int totalPage, String name,
                        String referrerId) {
        this.fragment = fragment;
        this.referrerId = referrerId;
        // The fragment must be attached at construction, since getActivity() is dereferenced here.
        this.context = fragment.getActivity().getApplicationContext();
        this.comicId = comicId;
        this.totalPage = totalPage;
        this.name = name;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Stores a millisecond timestamp, and doSave converts the elapsed span to seconds. It must run
     * before the first doSave, or the elapsed time is measured from the epoch.
     */
    public void setStartTime() {
        readStartTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onResponse(final JSONObject response, Request request) {
        // Replies without success true or without a data object are dropped silently.
        JSONObject data = response.optJSONObject("data");
        if (!response.optBoolean("success") || data == null) {
            return;
        }

        boolean isCredited = data.optBoolean("isCredited");
        if (isCredited) {
            // Raised on any credit, whether or not the fragment can show it, so the stored flag
            // records the change either way.
            MTPreferences.storeIsBalanceChanged(true, context);}

        if (fragment != null && fragment.isResumed()) {
            String currency = data.optString("currency");
            String balance = data.optString("balanceValue");
            String balanceMsg = data.optString("balanceMessage");
            if (!isCredited) {
                String creditMessage = data.optString("creditMessage");
                // An uncredited reply shows its creditMessage only when it is non-empty and does
                // not contain "click" in any case, with empty currency and balance.
                if (!TextUtils.isEmpty(creditMessage) && !creditMessage.toLowerCase().contains("click")) {
                    fragment.showBalance("", "", creditMessage);
                }
            } else {
                fragment.showBalance(currency, balance, balanceMsg);
            }
        } else {
            showResumeComicNotification(data);
        }
    }

    public void doSave() {
        //Save to SharedPref

        SharedPreferences sharedPrefComics = context.getSharedPreferences("comics", Context.MODE_PRIVATE);
        sharedPrefComics.edit().putInt(comicId, currentPage).apply();

        //Save to server
        try {
            JSONObject param = new JSONObject();
            param.put("TokenId", MTPreferences.getTokenId(context));
            param.put("ComicId", this.comicId);
            param.put("currentPage", this.currentPage);
            param.put("refferId", referrerId);

            if (MTPreferences.isEnabledAppRef(context)) {
                String appRef = BaseActivity.getAppRef();
                if (!TextUtils.isEmpty(appRef)) {
                    param.put("appRef", appRef);
                }
            }
            // Integer division truncates: 95,400 ms since setStartTime gives 95 seconds.
            param.put("totalTimeReadInSeconds",
                    (System.currentTimeMillis() - readStartTimeMillis) / DateUtils.SECOND_IN_MILLIS);
            // Reset right after measuring, so each save reports only the interval since the
            // previous save or the first setStartTime.
            setStartTime();
            NetworkManager networkManager = NetworkManager.newInstance(context);
            networkManager.jsonRequest(ID_COMIC_SAVE_PAGE, "https://api.example/app/webroot/jsonapi/comic_page.php", false,
                    this, errorListener, null, Request.Method.POST, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showResumeComicNotification(JSONObject data) {
        if( context!=null) {
            String creditMessage = data.optString("creditMessage");
            if(TextUtils.isEmpty(creditMessage)) {
                // Fallback text used when the reply has no creditMessage.
                creditMessage = "Click to continue reading " + name;
            }
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context);
            int icon = R.mipmap.ic_launcher;
            mBuilder.setSmallIcon(icon);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
            mBuilder.setContentTitle("Meretoons");
            mBuilder.setContentText(creditMessage);
            mBuilder.setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(creditMessage));
            mBuilder.setAutoCancel(true);
            // Creates an Intent for the Activity
            Intent resultIntent;
            boolean isComicCompleted = false;

            // With totalPage 20, saving page 20 opens MainActivity, while page 19 reopens this
            // comic in ViewComicActivity.
            if (currentPage == totalPage) {
                isComicCompleted = true;
            }

            if (isComicCompleted) {
                resultIntent = new Intent(context, MainActivity.class);
            } else {
                resultIntent = new Intent(context, ViewComicActivity.class);
                resultIntent.putExtras(ViewComicActivity.getParams(comicId, name));
            }

            // The stack builder object will contain an artificial back stack for the
            // started Activity.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(ViewComicActivity.class);

            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so a tap follows the latest notification's target.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

            mBuilder.setContentIntent(resultPendingIntent);
            // A fixed ID means each new notification replaces the previous one rather than
            // stacking.
            int mNotificationId = 1;

            // Gets an instance of the NotificationManager service
            NotificationManager mNotifyMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Builds the notification and issues it.
            mNotifyMgr.notify(mNotificationId, mBuilder.build());
        }
    }
}
