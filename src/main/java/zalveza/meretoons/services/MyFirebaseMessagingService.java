/*
 * Handles incoming Firebase Cloud Messaging messages. A data message whose deep link points at the
 * promotion page only records its promo key and may start PromoConversionService; every other
 * message becomes a system notification. sendNotification merges the notification and data
 * payloads into the instance fields and the launch intent. It then posts at once through the
 * no-argument sendNotification, or, when an image link is present, hands a PendingNotification to
 * the main thread to load the picture first. The fields are shared by all messages, so the service
 * lock and the PendingNotification snapshot keep each message's values together.
 */
package zalveza.meretoons.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.cache.plus.ImageLoader;
import com.android.volley.error.VolleyError;
import com.ralrotix.networklib.ImageRequestManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import zalveza.meretoons.MereToonsApplication;
import zalveza.meretoons.R;
import zalveza.meretoons.activities.MainActivity;
import zalveza.meretoons.utils.EasyPref;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements ImageLoader.ImageListener{
    /**
     * Pre-incremented before each notify, so the first notification gets id 2. Later ones get
     * fresh ids within the process and are shown alongside earlier ones rather than replacing
     * them.
     */
    static int notifyCounter = 1;
    private static final String TAG = "MyFirebaseMsgService";
    private Intent mIntent = new Intent(Intent.ACTION_VIEW);
    private static final int MAX_WIDTH = 600;
    private static final int MAX_HEIGHT = 300;
    /**
     * The launch intent always targets this activity, with the deep link carried as the intent
     * data.
     */
    private static final Class<MainActivity> LAUNCHER_CLASS = MainActivity.class;
    private static final String KEY_TITLE = "title";
    private static final String KEY_IMAGE_LINK = "image_link";
    private static final String KEY_DEEP_LINK = "deep_link";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_SOUND_DEFAULT = "sound";
    private static final String KEY_TAG = "tag";
    private String title;
    private String imageLink;
    private String deepLink;
    private String message;
    private String sound;
    private String tag;
    private ImageLoader imageLoader;
    private Bitmap mPictureBitmap;

    private void logD(String message) {
        Log.d(TAG, "" + message);
    }


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Promotion deep links only store the promo key and trigger the conversion request;
        // every other message is shown as a notification.
        logD("From: " + remoteMessage.getFrom());
        RemoteMessage.Notification rmNotification = remoteMessage.getNotification();

        // Check if message contains a rmNotification payload.
        if (rmNotification != null) {
            logD("Message Notification Body: " + rmNotification.getBody());
        }

        // Check if message contains a data payload.
        Map<String, String> data = remoteMessage.getData();
        if (data != null && data.size() > 0) {
            logD("Message data payload size: " + data.size());
            String linkUrl = data.get(KEY_DEEP_LINK);
            // The promotion check is a substring match on the deep link. When it matches, the
            // method returns whether or not a key is present, so such messages never show a
            // notification.
            if (!TextUtils.isEmpty(linkUrl) && linkUrl.contains("http://www.cartoon-app.example/promotion")){
                String key = data.get("Key");
                if (!TextUtils.isEmpty(key)) {
                    EasyPref.PromoKey.put(key);
                    // A stored timer status of 0, saved from PromoInstallService's reply, starts
                    // the conversion request at once. Any other value, including the -1 fallback,
                    // only leaves the key stored for PromoInstallService to use later.
                    if (EasyPref.TimerStatus.getInt(-1) == 0) {
                        startService(new Intent(this, PromoConversionService.class));
                    }
                }
                return;
            }
        }

        // Reached for messages without data, with data lacking a promotion link, and for
        // notification-only payloads; rmNotification may be null here.
        sendNotification(rmNotification, data);
    }

    /**
     * Create and show a simple rmNotification containing the received FCM message.
     *
     * @param remoteMessageNotification Object containing RemoteMessages Notification Payload to be displayed in a rmNotification.
     */
    private synchronized void sendNotification(RemoteMessage.Notification remoteMessageNotification, Map<String, String> data) {
        // Each message starts afresh: nothing of an earlier message is shown or handed on again.
        mIntent = new Intent(Intent.ACTION_VIEW);
        title = imageLink = deepLink = message = sound = tag = null;
        mPictureBitmap = null;

        if (remoteMessageNotification != null) {
            title = remoteMessageNotification.getTitle();
            message = remoteMessageNotification.getBody();
            sound = remoteMessageNotification.getSound();
        }

        if (data != null) {
            // Data values override the notification payload key by key, and a key missing from
            // data keeps the notification's value. A data title without a data message, for
            // example, shows the data title above the notification body.
            title = data.get(KEY_TITLE) != null ? data.get(KEY_TITLE) : title;
            imageLink = data.get(KEY_IMAGE_LINK)!= null ? data.get(KEY_IMAGE_LINK) : imageLink;
            deepLink = data.get(KEY_DEEP_LINK) != null ? data.get(KEY_DEEP_LINK) : deepLink;
            message = data.get(KEY_MESSAGE) != null ? data.get(KEY_MESSAGE) : message;
            sound = data.get(KEY_SOUND_DEFAULT) != null ? data.get(KEY_SOUND_DEFAULT) : sound;
            tag = data.get(KEY_TAG) != null ? data.get(KEY_TAG) : tag;

            if(data.size() > 0) {
                // Every data entry, including title, message and deep link, is copied into the
                // launch intent as a string extra for the opened activity.
                for(String keyItem : data.keySet()) {
                    mIntent.putExtra(keyItem, data.get(keyItem));
                }
            }
        }

        if(TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }

        // With an image link, posting is deferred. PendingNotification copies the fields now,
        // inside this synchronized method, and loads the picture on the main thread before
        // posting.
        if (!TextUtils.isEmpty(imageLink)) {
            Handler handler = new Handler(getMainLooper());
            handler.post(new PendingNotification());
        } else {
            sendNotification();
        }
    }

    /**
     * Builds and posts from the current fields and mIntent, which must all belong to one message.
     * It is entered from the synchronized sendNotification or under the service lock after
     * PendingNotification.restore.
     */
    private void sendNotification() {
        if (LAUNCHER_CLASS != null) {
            ComponentName componentName = new ComponentName(this, LAUNCHER_CLASS);
            mIntent.setComponent(componentName);
        }

        if(!TextUtils.isEmpty(deepLink)) {
            mIntent.setData(Uri.parse(deepLink));
        }

        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code is the current time cast to int, so PendingIntents made at different
        // moments usually differ and don't overwrite each other's extras. FLAG_ONE_SHOT lets each
        // one fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() /* Request code */, mIntent,
                PendingIntent.FLAG_ONE_SHOT);

        int icon = R.mipmap.ic_launcher;
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        try {
            // Decoding the launcher icon can run out of memory; the error is printed and the
            // notification goes out without a large icon.
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), icon));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // Any non-empty sound value selects the default notification sound; the named sound itself
        // is not looked up.
        if(!TextUtils.isEmpty(sound)) {
            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder.setSound(defaultSoundUri);
        }

        notificationBuilder.setContentText(message);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);

        // A loaded picture replaces the big-text style with a big-picture style, and the message
        // moves to the summary line.
        if(mPictureBitmap != null && !mPictureBitmap.isRecycled()) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(mPictureBitmap);
            bigPictureStyle.setBigContentTitle(title);
            bigPictureStyle.setSummaryText(message);

            notificationBuilder.setStyle(bigPictureStyle);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(++notifyCounter, notificationBuilder.build() /* ID of notification */);

        // A non-empty tag sends an analytics event with category NotificationReceive and the tag
        // as its label.
        if (!TextUtils.isEmpty(tag)) {
            // Obtain the shared Tracker instance.
            MereToonsApplication application = (MereToonsApplication) getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("NotificationReceive")
                    .setAction("tag")
                    .setLabel(tag)
                    .build());
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
        // Posts only once the loader reports the image cached at the 600 by 300 bound; a callback
        // arriving while it is not cached posts nothing.
        boolean isCached = imageLoader.isCached(imageLink, MAX_WIDTH, MAX_HEIGHT);

        if(isCached) {
            // Both branches post, but only from Jelly Bean on is the loaded bitmap attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                BitmapDrawable bitmapDrawable = imageContainer.getBitmap();
                if(bitmapDrawable != null) {
                    mPictureBitmap = bitmapDrawable.getBitmap();
                }
                sendNotification();
            } else {
                sendNotification();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A failed image load still posts the notification, just without a picture.
        volleyError.printStackTrace();
        sendNotification();
    }

    /**
     * One message's values while its picture loads. Each step puts them back first, under the
     * service's lock, so that a message arriving meanwhile changes neither notification.
     */
    private class PendingNotification implements ImageLoader.ImageListener, Runnable {
        /**
         * These initializers run inside the synchronized sendNotification, so they capture one
         * message's values and its own intent object.
         */
        private final String title = MyFirebaseMessagingService.this.title;
        private final String imageLink = MyFirebaseMessagingService.this.imageLink;
        private final String deepLink = MyFirebaseMessagingService.this.deepLink;
        private final String message = MyFirebaseMessagingService.this.message;
        private final String sound = MyFirebaseMessagingService.this.sound;
        private final String tag = MyFirebaseMessagingService.this.tag;
        private final Intent intent = mIntent;

        private void restore() {
            MyFirebaseMessagingService.this.title = title;
            MyFirebaseMessagingService.this.imageLink = imageLink;
            MyFirebaseMessagingService.this.deepLink = deepLink;
            MyFirebaseMessagingService.this.message = message;
            MyFirebaseMessagingService.this.sound = sound;
            MyFirebaseMessagingService.this.tag = tag;
            mIntent = intent;
            // Cleared so that a bitmap left by an earlier load cannot appear on this message's
            // notification.
            mPictureBitmap = null;
        }

        @Override
        public void run() {
            synchronized (MyFirebaseMessagingService.this) {
                restore();
                ImageRequestManager imageRequestManager = ImageRequestManager.getInstance(MyFirebaseMessagingService.this);
                imageLoader = imageRequestManager.getImageLoader();
                // The loader calls back this inner object, not the service, so each callback first
                // restores the values of the message that asked for the image.
                imageLoader.get(imageLink, this, MAX_WIDTH, MAX_HEIGHT);
            }
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
            synchronized (MyFirebaseMessagingService.this) {
                restore();
                MyFirebaseMessagingService.this.onResponse(imageContainer, isImmediate);
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            synchronized (MyFirebaseMessagingService.this) {
                restore();
                MyFirebaseMessagingService.this.onErrorResponse(volleyError);
            }
        }
    }
}
