/*
 * Checks the cross-promotion row: BannersLayout is inflated from the home screen layout and
 * requests offers from TestServer on its own. It adds one image view per offer, using the default
 * banner height and vertical spacing, and tapping a banner opens the offer's click link in a view
 * intent. A plain Activity hosts the layout, so no app screen is needed.
 */
package zalveza.meretoons.promotion;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.android.volley.ui.NetworkImageViewPlus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zalveza.meretoons.R;
import zalveza.meretoons.testsupport.TestServer;
import zalveza.meretoons.testsupport.Ui;
import zalveza.meretoons.utils.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cross-promotion: the home screen's cross-promotion row, inflated from its layout. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BannersLayoutTest {
    private Activity activity;

    @Before
    public void setUp() {
        TestServer.start();
        // A bare Activity is enough, because the row needs only a context for inflation and for
        // starting the offer link.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void rowShowsPublisherOffersAndTapOpensOfferLink() {
        BannersLayout row = (BannersLayout) LayoutInflater.from(activity)
                .inflate(R.layout.item_home_comic_banner_ad_cross_promo, null);
        // Inflating is enough to start the request, so the test only waits for two children to
        // appear.
        Ui.await("the offers", () -> row.getChildCount() == 2);

        // The request asks for three offers for publisher 1; the server answers with two.
        assertTrue(TestServer.lastUrl("getOffer.php").endsWith("?adCount=3&pubId=1"));
        LinearLayout.LayoutParams second = (LinearLayout.LayoutParams) row.getChildAt(1).getLayoutParams();
        // The defaults are given in dp and converted to pixels with the activity's density before
        // comparison.
        assertEquals(CommonUtils.dpToPx(BannersLayout.DEF_BANNER_HEIGHT_DP, activity), second.height);
        assertEquals(CommonUtils.dpToPx(BannersLayout.DEF_VERTICAL_SPACING_DP, activity), second.topMargin);
        NetworkImageViewPlus first = (NetworkImageViewPlus) row.getChildAt(0);
        // The test waits for the image to load before tapping the first banner.
        Ui.await("the offer image", () -> first.getDrawable() != null);

        first.performClick();
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offer.getAction());
        // The click link carries the offer id as a query parameter.
        assertTrue(offer.getDataString().startsWith("http://ads.banner-host.example/crosspromotion/click.php?offerId=1"));
    }
}
