/*
 * Checks ComicListFragment lists inside MainActivity against TestServer: arrival, popular,
 * category and search results, native ad slots placed at a configured interval, analytics events
 * for each list, and opening the reader with the list. Every test logs in one number and starts a
 * MainActivity. The open helper then adds a list, waits for rows, lays all of them out and reads
 * each row's title. A null title marks a row without a comic name, which is an ad slot.
 */
package zalveza.meretoons.fragments;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import zalveza.meretoons.MereToonsApplication;
import zalveza.meretoons.R;
import zalveza.meretoons.activities.AdBaseActivity;
import zalveza.meretoons.activities.MainActivity;
import zalveza.meretoons.activities.ViewComicActivity;
import zalveza.meretoons.testsupport.TestServer;
import zalveza.meretoons.testsupport.Ui;
import zalveza.meretoons.utils.MTPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lists: ComicListFragment in MainActivity, as "More" and search open it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ComicListFragmentTest {
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        AdBaseActivity.BaseAdConfig.load("{}");
        MTPreferences.setTokenId(app, TestServer.login("9000000301"));
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    /** Opens the list and waits for its rows; null rows are ad slots. */
    private List<String> open(ComicListFragment list) {
        // The fragment is added to whichever MainActivity is currently in main, which a test may
        // swap out.
        main.addFragment(list);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.rvComics);
        Ui.await("the list", () -> rows.getAdapter().getItemCount() > 0);
        // All rows are laid out, because findViewHolderForAdapterPosition returns null for
        // positions that have no view.
        Ui.layoutAll(rows);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            TextView name = (TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtComicName);
            names.add(name == null ? null : name.getText().toString());
        }
        return names;
    }

    /**
     * Scans the tracker's sent hits from newest to oldest and returns the latest one with hit type
     * "event", or null if none was sent.
     */
    private Map<String, String> lastHit() {
        List<Map<String, String>> hits = ((MereToonsApplication) app).getDefaultTracker().getSentHits();
        for (int i = hits.size() - 1; i >= 0; i--) {
            if ("event".equals(hits.get(i).get("&t"))) {
                return hits.get(i);
            }
        }
        return null;
    }

    @Test
    public void listsLoadWithAdSlotsTrackAndOpenViewerWithTheList() {
        // With native ads at position 2, one ad slot follows every two comics, so the six arrivals
        // become eight rows.
        AdBaseActivity.BaseAdConfig.load("{\"isNativeAdEnabled\":true,\"positionNativeAd\":2}");
        ComicListFragment arrivals = ComicListFragment.newInstance(ComicListFragment.TYPE_ARRIVAL, null, "New Arrivals", null);

        // Newest first, an ad slot after every two comics.
        assertEquals(Arrays.asList("Jungle Jokes", "Jungle Ranger", null, "Sun God Tales", "Space Ranger", null,
                "Funny Farm", "Ocean Legends"), open(arrivals));
        assertEquals("arrival", lastHit().get("&ea"));
        assertEquals("New Arrivals", main.getSupportActionBar().getTitle());

        RecyclerView rows = (RecyclerView) arrivals.getView().findViewById(R.id.rvComics);
        // Row 3 is "Sun God Tales", because the ad slot at index 2 shifts the comics after it by
        // one. Its id is 302.
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewComicActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("302", viewer.getStringExtra("id"));
        // Counts occurrences of "id" keys in the JSON list passed to the reader. Six means the two
        // ad slots are left out of it.
        assertEquals(6, viewer.getStringExtra("comics").split("\"id\"").length - 1);

        // Ads are turned off again, so the next lists have no null rows.
        AdBaseActivity.BaseAdConfig.load("{}");
        assertEquals("Funny Farm", open(ComicListFragment.newInstance(ComicListFragment.TYPE_POPULAR, null, "Popular", null)).get(0));
        assertEquals("popular", lastHit().get("&ea"));
        assertEquals(Arrays.asList("Funny Farm", "Jungle Jokes"),
                open(ComicListFragment.newInstance(ComicListFragment.TYPE_CATEGORY, "2", "Comedy", null)));
        assertEquals("2", lastHit().get("categoryId"));
        // The category id goes to the server as a query parameter.
        assertTrue(TestServer.lastUrl("categorywise1.php").endsWith("?category_id=2"));
    }

    @Test
    public void listBuiltAgainShowsOnlyTheNewAnswer() {
        // A separate controller is built and assigned to main, so this activity can be recreated
        // and open() adds the list to it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = controller.get();
        ComicListFragment popular = ComicListFragment.newInstance(ComicListFragment.TYPE_POPULAR, null, "Popular", null);
        assertEquals(6, open(popular).size());

        // Built again, as on turning the device, while the adapter still holds the six comics; the
        // answer now comes with two ad slots.
        AdBaseActivity.BaseAdConfig.load("{\"isNativeAdEnabled\":true,\"positionNativeAd\":2}");
        // Rebuilds the activity with ads turned on, while the old adapter still holds the six
        // comics from before.
        controller.recreate();
        RecyclerView rows = (RecyclerView) popular.getView().findViewById(R.id.rvComics);
        Ui.await("the new answer", () -> rows.getAdapter().getItemCount() == 8);
        Ui.layoutAll(rows);
        // The count must be eight (six comics and two ads). If the six earlier rows had been kept
        // alongside the new answer, the count would exceed eight.
        assertEquals(8, rows.getChildCount());
    }

    @Test
    public void searchFindsOnlyMatchingTitles() {
        // Only titles containing the query are returned, newest first.
        assertEquals(Arrays.asList("Jungle Ranger", "Jungle Jokes"),
                open(ComicListFragment.newInstance(ComicListFragment.TYPE_SEARCH, null, "jungle", "jungle")));
        assertEquals("jungle", lastHit().get("searchQuery"));
    }

    @Test
    public void missingListShowsNoResult() {
        ComicListFragment list = ComicListFragment.newInstance(ComicListFragment.TYPE_CATEGORY, "99", "Unknown", null);
        main.addFragment(list);
        // An unknown category ends in a "No Result Found!" toast and an empty adapter instead of
        // rows.
        Ui.await("the message", () -> "No Result Found!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) list.getView().findViewById(R.id.rvComics)).getAdapter().getItemCount());
    }
}
