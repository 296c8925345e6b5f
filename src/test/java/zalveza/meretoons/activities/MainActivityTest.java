/*
 * Robolectric tests of MainActivity, covering the home list and what its rows open, menu
 * navigation, search, deep links to redeem and share, the referral share screen, and the exit
 * interstitial. start optionally stores a TestServer login token and optionally adds a link as
 * ACTION_VIEW data before setting the activity up. top idles the main looper so pending fragment
 * transactions commit, then returns the fragment in the container. row needs the adapter position
 * to be laid out, so callers run Ui.layoutAll or scroll first. resolveInfo builds a
 * package-manager entry so that intents for a given package resolve.
 */
package zalveza.meretoons.activities;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import zalveza.meretoons.R;
import zalveza.meretoons.fragments.ComicListFragment;
import zalveza.meretoons.fragments.HomeFragment;
import zalveza.meretoons.fragments.RedeemFragment;
import zalveza.meretoons.fragments.ShareFragment;
import zalveza.meretoons.testsupport.TestServer;
import zalveza.meretoons.testsupport.Ui;
import zalveza.meretoons.utils.MTPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home, redeem, share & earn, navigation and links: MainActivity started as login,
 * splash or a link start it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        AdBaseActivity.BaseAdConfig.load("{}");
    }

    private MainActivity start(String number, Uri link) {
        if (number != null) {
            // With no number the token is left as is, which shareWithoutLoginOffersLogin uses to
            // test the logged-out path.
            MTPreferences.setTokenId(app, TestServer.login(number));
        }
        Intent intent = new Intent(app, MainActivity.class);
        if (link != null) {
            // Links arrive as ACTION_VIEW data, the same form LoginActivity and SplashActivity
            // pass on.
            intent.setAction(Intent.ACTION_VIEW).setData(link);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Fragment top(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, and this
        // helper would then throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsSectionsAndOpensComicsBannerLinksAndLists() {
        MainActivity main = start("9000000201", null);
        RecyclerView home = (RecyclerView) main.findViewById(R.id.rvHome);
        // The home sections load asynchronously, so the test polls until the adapter has rows.
        Ui.await("the home sections", () -> home.getAdapter().getItemCount() > 0);
        assertTrue(TestServer.lastUrl("newhomecat_new.php").startsWith("https://"));
        Ui.layoutAll(home);

        assertTrue(Ui.texts(home).containsAll(Arrays.asList("Share & Earn", "Complete your profile",
                "Reading credits: 0 INR", "Popular", "New Arrivals", "Action", "Comedy", "Mythology")));
        // Banners, then the Popular heading and its three comics, then a cross-promotion row (native ads off).
        assertEquals(Arrays.asList("Popular", "Funny Farm", "Ocean Legends", "Space Ranger"),
                Arrays.asList(text(row(home, 3), R.id.txtHeading), text(row(home, 4), R.id.txtComicName),
                        text(row(home, 5), R.id.txtComicName), text(row(home, 6), R.id.txtComicName)));
        // View types are layout ids, so position 7 must be the cross-promotion row because native
        // ads are off.
        assertEquals(R.layout.item_home_comic_banner_ad_cross_promo, home.getAdapter().getItemViewType(7));

        row(home, 4).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewComicActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the comic's id and name, and a JSON list of comics that includes id
        // 102.
        assertEquals("201", viewer.getStringExtra("id"));
        assertEquals("Funny Farm", viewer.getStringExtra("name"));
        assertTrue(viewer.getStringExtra("comics").contains("\"id\":\"102\""));

        // The last banner's store link goes to the store, not back to this app.
        Uri store = Uri.parse("market://details?id=com.zalveza.onlyearn");
        // A store package is registered as handler for the link, so the view intent resolves to
        // the store.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), resolveInfo("com.android.vending"));
        // Scrolling to the last row lets it be laid out and bound before it is clicked.
        home.scrollToPosition(home.getAdapter().getItemCount() - 1);
        Ui.layoutAll(home);
        row(home, home.getAdapter().getItemCount() - 1).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(store, opened.getData());
        // A null component means an implicit intent that the system resolves, not one pinned to
        // this app's classes.
        assertNull(opened.getComponent());

        row(home, 0).performClick();
        assertTrue(top(main) instanceof ShareFragment);
        // Back pops the share screen, so it must have gone on the back stack above home.
        main.onBackPressed();
        assertTrue(top(main) instanceof HomeFragment);

        // The Popular heading's more button opens the full list, titled with the section name,
        // which fills to 6 comics.
        row(home, 3).findViewById(R.id.btnMore).performClick();
        assertTrue(top(main) instanceof ComicListFragment);
        assertEquals("Popular", main.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) top(main).getView().findViewById(R.id.rvComics);
        Ui.await("the popular list", () -> list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void homeBuiltAgainHandsTheViewerEachComicOnce() {
        MTPreferences.setTokenId(app, TestServer.login("9000000208"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // One count per build: the first from the initial home, the second after recreate.
        int[] comics = new int[2];
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                // recreate destroys and rebuilds the activity, so the home list is built a second
                // time.
                controller.recreate();
            }
            RecyclerView home = (RecyclerView) controller.get().findViewById(R.id.rvHome);
            // It also waits for the home fragment's view to be visible, since a rebuilt home can
            // have rows before it is shown.
            Ui.await("the home sections", () -> home.getAdapter().getItemCount() > 0 && top(controller.get()).getView().getVisibility() == View.VISIBLE);
            Ui.layoutAll(home);
            row(home, 4).performClick();
            // Splitting on the quoted id key gives one part more than the number of comics: 3
            // comics give 4 parts, so equal counts mean no comic was duplicated.
            comics[i] = shadowOf(app).getNextStartedActivity().getStringExtra("comics").split("\"id\"").length;
        }
        assertEquals(comics[0], comics[1]);
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        MainActivity main = start("9000000202", null);
        // The options menu is inflated into a standalone MenuBuilder, so its items can be passed
        // straight to onOptionsItemSelected.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);

        main.onOptionsItemSelected(menu.findItem(R.id.nav_redeem));
        assertTrue(top(main) instanceof RedeemFragment);
        main.onOptionsItemSelected(menu.findItem(R.id.nav_share));
        assertTrue(top(main) instanceof ShareFragment);
        main.onOptionsItemSelected(menu.findItem(R.id.nav_home));
        assertTrue(top(main) instanceof HomeFragment);
        // Choosing home after redeem and share leaves the back stack empty, not two entries deep.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.nav_search));
        // Submitting the query opens a search list whose arguments carry the type and the query
        // text.
        search.setQuery("ranger", true);
        assertTrue(top(main) instanceof ComicListFragment);
        assertEquals("search", top(main).getArguments().getString("type"));
        assertEquals("ranger", top(main).getArguments().getString("q"));

        main.onOptionsItemSelected(menu.findItem(R.id.nav_profile));
        assertEquals(EditProfileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(menu.findItem(R.id.nav_terms));
        assertEquals("https://comics.example/app/webroot/jsonapi/termsandcon.php", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void redeemLinkShowsPolicyAndBalanceAndInstallOpensStore() {
        MainActivity main = start("9000000203", Uri.parse("zalveza://www.meretoons.com/redeem"));
        assertTrue(top(main) instanceof RedeemFragment);
        View redeem = top(main).getView();
        // The redeem view becomes visible only after the policy loads, so the test polls for it.
        Ui.await("the redeem policy", () -> redeem.getVisibility() == View.VISIBLE);

        assertTrue(text(redeem, R.id.redeem_description).startsWith("Every comic you finish earns 5 INR."));
        assertEquals("Balance: 0", main.getSupportActionBar().getSubtitle());
        // The redeem app is not installed here, so the action offers Install and opens its store
        // page.
        assertEquals("Install", text(redeem, R.id.redeem_action));
        redeem.findViewById(R.id.redeem_action).performClick();
        assertEquals("market://details?id=com.zalveza.onlyearn", shadowOf(app).getNextStartedActivity().getDataString());

        // Back leads home.
        main.onBackPressed();
        assertTrue(top(main) instanceof HomeFragment);
    }

    @Test
    public void redeemOpensRedeemAppWhenInstalled() {
        // A launcher entry for the redeem app's package makes it count as installed, which changes
        // the action to opening REDEEM_DEEP_LINK.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RedeemFragment.APP_ID_ONLY_EARN);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo(RedeemFragment.APP_ID_ONLY_EARN));
        MainActivity main = start("9000000204", Uri.parse("zalveza://www.meretoons.com/redeem"));
        View redeem = top(main).getView();
        Ui.await("the redeem policy", () -> redeem.getVisibility() == View.VISIBLE);

        assertEquals("Click Here To Redeem", text(redeem, R.id.redeem_action));
        assertTrue(text(redeem, R.id.redeem_description).startsWith("Recharge from 10 INR"));
        redeem.findViewById(R.id.redeem_action).performClick();
        assertEquals(RedeemFragment.REDEEM_DEEP_LINK, shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * The package name is set on both activity and application info, so the entry carries it
     * whichever one is read.
     */
    private static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    @Test
    public void shareShowsReferralCodeAndSharesServerMessage() {
        // Exactly one app is registered for plain-text sends, which gives the single share option
        // checked below.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"),
                resolveInfo("com.whatsapp"));
        MainActivity main = start("9000000205", Uri.parse("zalveza://www.meretoons.com/share"));
        View share = top(main).getView();
        // The code arrives from the referral-policy call, so the test polls until a code starting
        // with MT is shown.
        Ui.await("the referral code", () -> text(share, R.id.referral_code).startsWith("MT"));
        String code = text(share, R.id.referral_code);
        assertTrue(TestServer.lastUrl("referralpolicy.php").startsWith("https://"));

        assertEquals(code, MTPreferences.getKeyReferralCode(app));
        assertEquals("Invite friends with your code: you earn 10 INR when they log in with it.", text(share, R.id.referral_tips));
        // The shared text is the server's invitation with the referral code and a link appended.
        String message = "Read comics and earn on Mere Toons! Log in with my code " + code
                + ": http://comics.example/app/webroot/jsonapi/sharedearn.php";

        ViewGroup apps = (ViewGroup) share.findViewById(R.id.share_options);
        assertEquals(1, apps.getChildCount());
        apps.getChildAt(0).performClick();
        Intent direct = shadowOf(app).getNextStartedActivity();
        // The direct option targets that app's package and carries the same text.
        assertEquals("com.whatsapp", direct.getPackage());
        assertEquals(message, direct.getStringExtra(Intent.EXTRA_TEXT));

        share.findViewById(R.id.share_more).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The more button wraps the send intent in a chooser, and EXTRA_INTENT holds the original
        // send with its text.
        assertEquals(message, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithoutLoginOffersLogin() {
        MainActivity main = start(null, Uri.parse("zalveza://www.meretoons.com/share"));
        View share = top(main).getView();
        // Without login the referral call goes out with token "NA"; the test waits until
        // TestServer has recorded that body.
        Ui.await("the refused referral call", () -> TestServer.lastBody("referralpolicy.php") != null
                && TestServer.lastBody("referralpolicy.php").contains("\"tokenId\":\"NA\""));
        // Lets the screen react to the refused answer before its text is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Login", text(share, R.id.referral_code));
        share.findViewById(R.id.referral_code).performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("NA", MTPreferences.getTokenId(app));
    }

    @Test
    public void otherLinkGoesToTheAppThatViewsIt() {
        Uri offer = Uri.parse("market://details?id=com.zalveza.quizzy");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, offer), resolveInfo("com.android.vending"));
        MainActivity main = start("9000000206", null);
        // This drops the activities started during startup, so the next one read is from
        // handleDeepLink.
        shadowOf(app).clearNextStartedActivities();

        // A link that is not one of the app's own is handed to whatever app views it, and home
        // stays on top.
        main.handleDeepLink(new Intent(Intent.ACTION_VIEW, offer));

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(offer, view.getData());
        assertTrue(top(main) instanceof HomeFragment);
    }

    @Test
    public void backAtRootShowsExitInterstitialWhenEnabled() {
        // Both flags are loaded before start, since the ad settings are read when the activity
        // starts.
        AdBaseActivity.BaseAdConfig.load("{\"isInterstitialEnabled\":true,\"isExitInterstitialEnabled\":true}");
        MainActivity main = start("9000000207", null);
        // The first back needs a loaded ad, so the test waits until one is ready.
        Ui.await("the interstitial", main::isInterstitialAdReady);

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The ready ad was shown instead of leaving; the next back leaves.
        assertFalse(main.isInterstitialAdReady());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
