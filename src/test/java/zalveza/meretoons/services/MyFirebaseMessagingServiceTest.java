/*
 * Checks how MyFirebaseMessagingService turns push messages into notifications, promotion handling
 * and tracking. Messages are built with RemoteMessage.Builder, turned into intents and passed to a
 * service through create and onStartCommand. Picture loads come from TestServer, so the tests poll
 * the main looper until a notification is posted. Promotion messages store their key and,
 * depending on the timer preference, either start PromoConversionService or do nothing more.
 * Tagged messages must send an analytics event.
 */
package zalveza.meretoons.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import zalveza.meretoons.MereToonsApplication;
import zalveza.meretoons.activities.MainActivity;
import zalveza.meretoons.testsupport.TestServer;
import zalveza.meretoons.testsupport.Ui;
import zalveza.meretoons.utils.EasyPref;

/** Push messages handed to MyFirebaseMessagingService the way FCM starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MyFirebaseMessagingServiceTest {
    /**
     * Promotion messages are recognised by this deep link, and they post no notification.
     */
    private static final String PROMOTION_LINK = "http://www.cartoon-app.example/promotion?campaign=7";
    private Application app;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void deliver(RemoteMessage message) {
        // Each delivery creates a new service instance and calls startCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, message.toIntent()).create().startCommand(0, 1);
    }

    /** Runs the main looper until a notification is posted (image loads come from the server). */
    private Notification awaitNotification() throws InterruptedException {
        // Waits at most 15 seconds. Each round idles the main looper, then sleeps 20 ms so
        // background image loads can finish. fail() throws, so the final return is reached only if
        // the assertion does not stop the test.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
            if (!notifications.isEmpty()) {
                return notifications.get(0);
            }
            Thread.sleep(20);
        }
        fail("No notification shown");
        return null;
    }

    @Test
    public void textMessageShowsNotificationOpeningMainActivityWithItsLink() throws Exception {
        // Uses a notification payload with title, body and the "default" channel, plus a deep_link
        // data value.
        deliver(new RemoteMessage.Builder("/topics/news")
                .setNotification("New comic", "Space Ranger is out", "default")
                .addData("deep_link", "zalveza://www.meretoons.com/redeem")
                .build());

        Notification notification = awaitNotification();
        assertEquals("New comic", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Space Ranger is out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A sound must be set on the notification.
        assertNotNull(notification.sound);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Tapping the notification opens MainActivity with the deep link as its data.
        assertEquals("zalveza://www.meretoons.com/redeem", opened.getDataString());
    }

    @Test
    public void messageWithImageLinkShowsTheLoadedPicture() throws Exception {
        TestServer.start();
        // A data-only message, whose title, message and image_link are read from the data map.
        deliver(new RemoteMessage.Builder("/topics/news")
                .addData("title", "Weekend special")
                .addData("message", "Read two, earn double")
                .addData("image_link", "http://comics.example/images/cover-101.png")
                .build());

        Notification notification = awaitNotification();
        assertEquals("Weekend special", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A picture that loads is attached to the notification as its big picture.
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void unloadableImageStillShowsTheText() throws Exception {
        TestServer.start();
        // The image path does not exist on the server, so loading it fails.
        deliver(new RemoteMessage.Builder("/topics/news")
                .addData("message", "Read two, earn double")
                .addData("image_link", "http://comics.example/images/missing.png")
                .build());

        Notification notification = awaitNotification();
        // Without a title the app name is used.
        assertEquals("Mere Toons", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Read two, earn double", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A failed load still posts the text, without a picture.
        assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void eachMessageShowsOnlyItsOwnValues() throws Exception {
        TestServer.start();
        // One service instance handles both messages with start ids 1 and 2, so state kept between
        // calls would mix their values.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The second message comes while the first one's picture still loads.
        service.onStartCommand(new RemoteMessage.Builder("/topics/news")
                .addData("title", "Weekend special")
                .addData("image_link", "http://comics.example/images/cover-102.png")
                .addData("deep_link", "zalveza://www.meretoons.com/redeem")
                .build().toIntent(), 0, 1);
        service.onStartCommand(new RemoteMessage.Builder("/topics/news")
                .addData("title", "Quiz time")
                .build().toIntent(), 0, 2);

        // The second message has no image and may be posted before the first, so the test waits
        // for both and then finds them by title.
        Ui.await("both notifications", () -> shadowOf(notificationManager).getAllNotifications().size() >= 2);
        Map<String, Notification> shown = new HashMap<>();
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            shown.put(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString(), notification);
        }
        // Two distinct titles means neither notification took the other's title.
        assertEquals(2, shown.size());
        assertNotNull(shown.get("Weekend special").extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals("zalveza://www.meretoons.com/redeem",
                shadowOf(shown.get("Weekend special").contentIntent).getSavedIntent().getDataString());
        // Quiz time had no image_link and no deep_link, so it must have no picture and no data.
        // The image link must not appear as an extra either.
        assertNull(shown.get("Quiz time").extras.getParcelable(Notification.EXTRA_PICTURE));
        Intent opened = shadowOf(shown.get("Quiz time").contentIntent).getSavedIntent();
        assertNull(opened.getData());
        assertNull(opened.getStringExtra("image_link"));
    }

    @Test
    public void promotionLinkStoresKeyAndStartsConversionWhenTimerIsZero() {
        // Timer status 0 is the case in which a promotion message starts the conversion service
        // right away.
        EasyPref.TimerStatus.put(0);
        deliver(new RemoteMessage.Builder("/topics/news")
                .addData("deep_link", PROMOTION_LINK)
                .addData("Key", "SUMMER7")
                .build());
        // The idle runs any work the service posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The promotion key is stored in either case.
        assertEquals("SUMMER7", EasyPref.PromoKey.getString());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PromoConversionService.class.getName(), started.getComponent().getClassName());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void promotionLinkOnlyStoresKeyWhileTimerRuns() {
        // With a running timer (status 1), the key is only stored, and no service is started.
        EasyPref.TimerStatus.put(1);
        deliver(new RemoteMessage.Builder("/topics/news")
                .addData("deep_link", PROMOTION_LINK)
                .addData("Key", "SUMMER8")
                .build());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("SUMMER8", EasyPref.PromoKey.getString());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void taggedMessageSendsTrackingEvent() throws Exception {
        deliver(new RemoteMessage.Builder("/topics/news")
                .addData("title", "Quiz time")
                .addData("message", "Answer and win")
                .addData("tag", "quiz_dec")
                .build());
        // The notification is awaited first, so the tracking event has been sent by the time the
        // hits are read.
        awaitNotification();

        List<Map<String, String>> hits = ((MereToonsApplication) app).getDefaultTracker().getSentHits();
        // The newest hit must be the event, with category NotificationReceive, action "tag" and
        // the tag value as its label.
        Map<String, String> hit = hits.get(hits.size() - 1);
        assertEquals("event", hit.get("&t"));
        assertEquals("NotificationReceive", hit.get("&ec"));
        assertEquals("tag", hit.get("&ea"));
        assertEquals("quiz_dec", hit.get("&el"));
    }
}
