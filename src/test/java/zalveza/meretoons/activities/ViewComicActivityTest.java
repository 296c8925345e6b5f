/*
 * Drives ViewComicActivity against TestServer to check several things: page turning, moving to the
 * next and previous comic, sharing, swipe gestures, saving reading progress locally and on the
 * server, credit shown in the reader and in a notification, and sending the referring app's
 * package. Each test logs in a distinct number, stores its token and opens the reader through the
 * same intent extras the app builds with getParams. The helpers reach the reader fragment in
 * fragment_container and idle the main looper first, so queued fragment transactions and click
 * handlers have run before views are read.
 */
package zalveza.meretoons.activities;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import zalveza.meretoons.R;
import zalveza.meretoons.fragments.ComicPageFragment;
import zalveza.meretoons.models.Comic;
import zalveza.meretoons.testsupport.TestServer;
import zalveza.meretoons.testsupport.Ui;
import zalveza.meretoons.utils.MTPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reader, reading progress and credit: ViewComicActivity as the home screen and the lists start it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewComicActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // The server is started and the empty ad configuration is loaded before every test. As a
        // result, ads stay off unless a test turns them on, and the ad banner container is
        // expected to be GONE.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        AdBaseActivity.BaseAdConfig.load("{}");
    }

    /**
     * Builds a Comic from the same CONTENT_ID and TITLE keys that the server's results use, so the
     * list passed to the reader looks like one parsed from a real answer.
     */
    private static Comic comic(String id, String title) throws Exception {
        return Comic.comicFromResult(new JSONObject().put("CONTENT_ID", id).put("TITLE", title));
    }

    /**
     * Logs in with the given number, keeps the returned token in preferences and starts the reader
     * on comic id. The extra comics form the list that nextComic and the share button walk
     * through.
     */
    private ActivityController<ViewComicActivity> open(String number, String id, String name, Comic... list) {
        MTPreferences.setTokenId(app, TestServer.login(number));
        Intent intent = new Intent(app, ViewComicActivity.class).putExtras(ViewComicActivity.getParams(id, name, list));
        return Robolectric.buildActivity(ViewComicActivity.class, intent).setup();
    }

    private static View reader(ViewComicActivity activity) {
        // Idling first makes sure a pending replace of the reader fragment has been committed
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /**
     * Returns the page counter as "current/total", for example "1/4" on the first of four pages.
     */
    private static String count(ViewComicActivity activity) {
        return ((TextView) reader(activity).findViewById(R.id.txtPageCount)).getText().toString();
    }

    private static void awaitCount(ViewComicActivity activity, String text) {
        // Polls through Ui.await, because page counts change only after the server's answer
        // arrives.
        Ui.await("page " + text, () -> text.equals(count(activity)));
    }

    private static void click(ViewComicActivity activity, int id) {
        reader(activity).findViewById(id).performClick();
        // The idle lets work posted by the click, such as a page change or a fragment swap, finish
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page fragments whose views the reader's pager shows. */
    private static List<ComicPageFragment> shownPages(ViewComicActivity activity) {
        ViewPager pager = (ViewPager) reader(activity).findViewById(R.id.vpViewComic);
        List<ComicPageFragment> pages = new ArrayList<>();
        collectPages(activity.getSupportFragmentManager(), pager, pages);
        return pages;
    }

    private static void collectPages(FragmentManager manager, ViewPager pager, List<ComicPageFragment> pages) {
        // getFragments() is guarded against null, which would otherwise throw in the for loop.
        for (Fragment fragment : manager.getFragments() == null ? new ArrayList<Fragment>() : manager.getFragments()) {
            // A fragment counts only if its view is a direct child of this pager. Otherwise, only
            // added fragments are searched further, because detached ones have no usable child
            // manager.
            if (fragment instanceof ComicPageFragment && fragment.getView() != null && fragment.getView().getParent() == pager) {
                pages.add((ComicPageFragment) fragment);
            } else if (fragment != null && fragment.isAdded()) {
                collectPages(fragment.getChildFragmentManager(), pager, pages);
            }
        }
    }

    /**
     * Returns true only if a shown page has this exact "url" argument and its image has finished
     * loading. A page that is shown but has no drawable yet counts as not shown.
     */
    private static boolean showsPage(ViewComicActivity activity, String url) {
        for (ComicPageFragment page : shownPages(activity)) {
            if (url.equals(page.getArguments().getString("url"))) {
                return ((ImageView) page.getView()).getDrawable() != null;
            }
        }
        return false;
    }

    @Test
    public void readerTurnsPagesStepsThroughComicsAndShares() throws Exception {
        ViewComicActivity activity = open("9000000401", "101", "Space Ranger",
                comic("101", "Space Ranger"), comic("102", "Jungle Ranger")).get();
        // Comic 101 has four pages on the test server and comic 102 has three; the later counts
        // rely on these totals.
        awaitCount(activity, "1/4");
        Ui.await("the first page", () -> showsPage(activity, "http://comics.example/pages/101/1.jpg"));
        // The content list must be requested over https.
        assertTrue(TestServer.lastUrl("listofcontentPart2.php").startsWith("https://"));
        assertEquals(View.GONE, activity.findViewById(R.id.ad_banner_container).getVisibility());
        assertEquals("Space Ranger", activity.getSupportActionBar().getTitle());
        // Writes a screenshot. The relative path must point into an existing directory, or
        // FileOutputStream throws.
        saveScreen(activity, "target/reader.png");

        click(activity, R.id.btnNext);
        assertEquals("2/4", count(activity));
        click(activity, R.id.btnPrev);
        assertEquals("1/4", count(activity));

        // Next from the last page opens the next comic the server named.
        click(activity, R.id.btnNext);
        // Two more presses after the first one take the reader from page 2 to the last page, 4/4.
        click(activity, R.id.btnNext);
        click(activity, R.id.btnNext);
        assertEquals("4/4", count(activity));
        // Next on the last page replaces the comic instead of turning a page, so the counter
        // resets to "1/3" for comic 102.
        click(activity, R.id.btnNext);
        awaitCount(activity, "1/3");
        Ui.await("the next comic's page", () -> showsPage(activity, "http://comics.example/pages/102/1.jpg"));

        // Previous from the first page opens the previous comic, at the page the server saved.
        click(activity, R.id.btnPrev);
        awaitCount(activity, "4/4");
        // The list's next comic after the one the activity opened.
        activity.nextComic();
        // nextComic moves from 101, the comic opened, to 102 in the list, so the title and the
        // three-page count must both change.
        awaitCount(activity, "1/3");
        assertEquals("Jungle Ranger", activity.getSupportActionBar().getTitle());

        click(activity, R.id.btnShareComic);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The shared text is built from the title, the share URL with the comic id and the user's
        // referral code, read back from preferences so the comparison holds for any code.
        assertEquals("Read Jungle Ranger on Meretoons http://comics.example/app/webroot/jsonapi/ShareComics.php?cat_id=102&refferId="
                + MTPreferences.getKeyReferralCode(app), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Drags the pager by finger in three slow steps, lets go and lets it settle. */
    private static void drag(ViewPager pager, float from, float to) {
        // Each move is 100 ms after the previous one and a third of the distance along. For
        // example, dragging from 200 to 140 moves to 180, 160 and 140. Afterwards, 60 frames of 16
        // ms (about one second) let the pager's scroller settle.
        long time = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, 100, 0));
        for (int step = 1; step <= 3; step++) {
            time += 100;
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, from + (to - from) * step / 3, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, to, 100, 0));
        for (int frame = 0; frame < 60; frame++) {
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void smallDragOnTheFirstPageStaysAndDragPastItOpensThePreviousComic() {
        ViewComicActivity activity = open("9000000405", "102", "Jungle Ranger").get();
        awaitCount(activity, "1/3");
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ViewPager pager = (ViewPager) reader(activity).findViewById(R.id.vpViewComic);

        // A 60 px leftward drag on page 1 of 3 must not turn the page or replace the reader
        // fragment.
        drag(pager, 200, 140);
        assertSame(shown, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertEquals("1/3", count(activity));

        // A rightward drag on the first page goes past its start and must open the previous comic,
        // 101, whose four pages give a count ending in "/4".
        drag(pager, 140, 200);
        Ui.await("the previous comic", () -> count(activity).endsWith("/4"));
    }

    @Test
    public void finishedComicIsCreditedOnceShownInReaderThenNotified() {
        // The controller is kept so the test can pause the activity later and trigger the save on
        // leaving.
        ActivityController<ViewComicActivity> controller = open("9000000402", "102", "Jungle Ranger");
        ViewComicActivity activity = controller.get();
        awaitCount(activity, "1/3");

        click(activity, R.id.btnNext);
        click(activity, R.id.btnNext);
        // Reaching the last page of the three-page comic finishes it, and that triggers both the
        // credit and the progress save.
        assertEquals("3/3", count(activity));
        TextView balance = (TextView) reader(activity).findViewById(R.id.tv_comic_balance);
        Ui.await("the credit", () -> balance.getText().length() > 0);
        assertEquals("You earned 5 INR for reading Jungle Ranger. Balance: 5 INR", balance.getText().toString());
        // The saved page number is sent to comic_page.php in the JSON body.
        assertTrue(TestServer.lastBody("comic_page.php").contains("\"currentPage\":3"));
        // Progress is also kept locally in the "comics" preferences, keyed by comic id.
        assertEquals(3, app.getSharedPreferences("comics", Context.MODE_PRIVATE).getInt("102", 0));

        // Leaving the reader saves again; the answer, no credit this time, comes as a notification.
        controller.pause();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The answer arrives asynchronously after pause, so the test polls until a notification is
        // posted.
        Ui.await("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("You have already earned your credit for Jungle Ranger",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The last logged server line containing "isCredited" is taken to be the answer to the
        // second save. get() throws if no such line was logged.
        String answer = TestServer.log().stream().filter(line -> line.contains("\"isCredited\"")).reduce((a, b) -> b).get();
        assertTrue(answer, answer.contains("\"isCredited\":false") && answer.contains("\"balanceValue\":\"5\""));
    }

    @Test
    public void appThatOpenedTheAppIsSentWithProgressWhenEnabled() {
        // Opens MainActivity from a deep link whose referrer is another app's android-app URI, so
        // the referring package can be recorded before the reader runs.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("zalveza://www.meretoons.com/home"))
                .setClass(app, MainActivity.class)
                .putExtra(Intent.EXTRA_REFERRER, android.net.Uri.parse("android-app://com.partner.reader"));
        Robolectric.buildActivity(MainActivity.class, link).setup();
        // The referring app is sent only when this preference is on.
        MTPreferences.setEnabledAppRef(app, true);
        ViewComicActivity activity = open("9000000404", "302", "Sun God Tales").get();
        awaitCount(activity, "1/3");

        click(activity, R.id.btnNext);
        click(activity, R.id.btnNext);
        // The test waits for a save for comic 302 specifically, because earlier bodies in the log
        // may belong to another request.
        Ui.await("the saved page", () -> TestServer.lastBody("comic_page.php") != null
                && TestServer.lastBody("comic_page.php").contains("\"ComicId\":\"302\""));
        assertTrue(TestServer.lastBody("comic_page.php").contains("\"appRef\":\"com.partner.reader\""));
    }

    @Test
    public void comicOpensAtLocallySavedPageWhenServerStartsAtOne() {
        // commit() writes the saved page synchronously, so it is in place before the reader reads
        // it. The reader then opens at the local page 3 even though the server starts at 1.
        app.getSharedPreferences("comics", Context.MODE_PRIVATE).edit().putInt("301", 3).commit();
        ViewComicActivity activity = open("9000000403", "301", "Ocean Legends").get();
        awaitCount(activity, "3/4");
    }

    /**
     * Renders the whole decor view into a bitmap the size of the window. The quality argument is
     * ignored for PNG, which is lossless.
     */
    private static void saveScreen(ViewComicActivity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(bitmap);
    }
}
