/*
 * Checks the onboarding tour end to end: TourActivity is launched with a view intent carrying a
 * link, its pager and circle indicator are checked on the first and last page, and the get-started
 * button must launch LoginActivity as a fresh task that carries the same link. The indicator is
 * read by drawing it into a bitmap, because the test can only see its state through its pixels.
 */
package zalveza.meretoons.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import zalveza.meretoons.R;
import zalveza.meretoons.testsupport.Ui;
import zalveza.meretoons.view.CirclePageIndicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tour: TourActivity started directly, with a link in its intent (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TourActivityTest {

    /** Which of the indicator's three circles are filled in its drawing (1) or only outlined (0). */
    private static int[] filledCircles(CirclePageIndicator indicator) {
        // Draws the indicator off screen and samples the horizontal centre line at each circle's
        // centre. This assumes circles of 4 dp radius, spaced three radii apart and centred. For
        // example, at density 1 and width 100: radius 4, gap 12, startX = (100 - 24) / 2 = 38, so
        // the samples are taken at x = 38, 50 and 62.
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        float radius = 4 * indicator.getResources().getDisplayMetrics().density;
        float gap = 3 * radius;
        float startX = (indicator.getWidth() - 2 * gap) / 2f;
        int[] filled = new int[3];
        for (int i = 0; i < 3; i++) {
            // A filled circle has paint at its centre, while an outlined one is transparent there,
            // so any non-zero alpha counts as filled.
            filled[i] = Color.alpha(bitmap.getPixel(Math.round(startX + i * gap), indicator.getHeight() / 2)) > 0 ? 1 : 0;
        }
        return filled;
    }

    @Test
    public void pagesFollowedByIndicatorAndGetStartedOpensLoginWithLink() {
        Uri link = Uri.parse("zalveza://www.meretoons.com/share");
        // setup() takes the activity through create, start and resume, so the pager and indicator
        // are laid out and have a size before they are drawn.
        TourActivity tour = Robolectric.buildActivity(TourActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        ViewPager pager = (ViewPager) tour.findViewById(R.id.tour_view_pager);
        CirclePageIndicator indicator = (CirclePageIndicator) tour.findViewById(R.id.tour_page_indicator);

        // The tour has exactly three pages, which matches the three circles that filledCircles
        // samples.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(Ui.texts(pager).contains(tour.getString(R.string.tour_text_read)));
        assertArrayEquals(new int[]{1, 0, 0}, filledCircles(indicator));

        // The main looper is idled after the page change so that the pager's callbacks reach the
        // indicator before it is drawn again.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Ui.texts(pager).contains(tour.getString(R.string.tour_text_redeem)));
        assertArrayEquals(new int[]{0, 0, 1}, filledCircles(indicator));

        tour.findViewById(R.id.tour_get_started).performClick();
        Intent login = Ui.awaitStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags are compared for exact equality, so any extra flag on the login intent fails
        // the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // The link from the tour's intent must be forwarded unchanged as the login intent's data.
        assertEquals(link, login.getData());
        assertTrue(tour.isFinishing());
    }
}
