/*
 * Robolectric tests of SplashActivity: the logo and news-topic subscription, the phone-state
 * permission explanation and the promo service it leads to, the version check sent to TestServer,
 * the soft and hard upgrade prompts, and where the launch goes next. installedVersion changes the
 * package manager's record of the app, and the number it sets decides the prompt: 31 gives a soft
 * prompt, 20 a hard one, and the unchanged 34 none. Launch ends in LoginActivity without a stored
 * token and in MainActivity with one, passing any link on. awaitUpgradePrompt polls for the prompt
 * by its class-name tag.
 */
package zalveza.meretoons.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import zalveza.meretoons.R;
import zalveza.meretoons.fragments.AppUpgradeFragment;
import zalveza.meretoons.services.PromoInstallService;
import zalveza.meretoons.testsupport.TestServer;
import zalveza.meretoons.testsupport.Ui;
import zalveza.meretoons.utils.EasyPref;
import zalveza.meretoons.utils.MTPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch and upgrade prompt: SplashActivity started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SplashActivityTest {
    private Application app;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        AdBaseActivity.BaseAdConfig.load("{}");
    }

    private SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** The installed version the upgrade check sends. */
    private void installedVersion(int versionCode) {
        // getInternalMutablePackageInfo edits the record the app itself reads, so the version
        // check sends the changed number.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = versionCode;
        // The old and long version codes are both set, so either getter reports the same version.
        info.setLongVersionCode(versionCode);
    }

    private AppUpgradeFragment awaitUpgradePrompt(SplashActivity splash) {
        String tag = AppUpgradeFragment.class.getName();
        // The prompt is added as a fragment tagged with its class name after the check answers, so
        // the test polls for it.
        Ui.await("the upgrade prompt", () -> splash.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AppUpgradeFragment) splash.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void launchExplainsPermissionThenChecksUpgradeAndOpensLogin() {
        SplashActivity splash = launch(launcherIntent());

        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_logo).getVisibility());
        // Exactly one topic, news, is subscribed on launch, and the preference records it.
        assertEquals(Collections.singletonList("news"), FirebaseMessaging.getInstance().getSubscribedTopics());
        assertTrue(EasyPref.IsSubscribedToNewsTopic.getBoolean());
        // The phone permission is explained first; once granted the promo service starts.
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.perm_desc_read_phone_state), shadowOf(explanation).getMessage().toString());
        // The positive button leads to the real permission request.
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // The system's permission screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric does not answer the request itself, so the result is delivered directly,
        // with 0 meaning granted.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        assertEquals(PromoInstallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // No token is stored, so after the version check the splash opens LoginActivity and
        // finishes.
        Intent next = Ui.awaitStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Without installedVersion the check reports 34 as the installed version.
        assertTrue(TestServer.lastBody("updateversion.php").contains("\"versionCode\":34"));
        // The ad settings of the answer are kept for the next screens.
        assertTrue(AdBaseActivity.BaseAdConfig.getInstance().isExitInterstitialEnabled);
    }

    @Test
    public void refusedPermissionStillContinues() {
        SplashActivity splash = launch(launcherIntent());
        // The negative button refuses the explanation, so no request is made.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.perm_msg_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), Ui.awaitStartedActivity().getComponent().getClassName());
        // A refusal means the promo service is never started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void loggedInLaunchSubscribesOnceAndPassesLinkToMain() {
        // Granting up front skips the explanation dialog, so launch goes straight on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The first launch only does the subscription; the single topic checked below proves the
        // second launch does not add it again.
        launch(launcherIntent());
        Ui.awaitStartedActivity();
        // The token is stored between the two launches, so the second one goes to MainActivity.
        MTPreferences.setTokenId(app, TestServer.login("9000000001"));

        Uri link = Uri.parse("zalveza://www.meretoons.com/redeem");
        launch(new Intent(Intent.ACTION_VIEW, link));
        Intent next = Ui.awaitStartedActivity();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The link reaches MainActivity with both its action and its data kept.
        assertEquals(link, next.getData());
        assertEquals(Collections.singletonList("news"), FirebaseMessaging.getInstance().getSubscribedTopics());
    }

    @Test
    public void softUpgradeOffersReminderThatContinues() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Version 31 gets a soft prompt, which can be cancelled and has a reminder button that
        // continues to login.
        installedVersion(31);
        SplashActivity splash = launch(launcherIntent());
        AppUpgradeFragment prompt = awaitUpgradePrompt(splash);

        assertTrue(prompt.isCancelable());
        View reminder = prompt.getView().findViewById(R.id.app_upgrade_reminder_btn);
        assertEquals(View.VISIBLE, reminder.getVisibility());
        reminder.performClick();

        assertEquals(LoginActivity.class.getName(), Ui.awaitStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnSoftUpgradeContinues() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        installedVersion(31);
        SplashActivity splash = launch(launcherIntent());
        AppUpgradeFragment prompt = awaitUpgradePrompt(splash);

        // Only the key-up event is sent; on a soft prompt back dismisses it and launch continues.
        prompt.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertEquals(LoginActivity.class.getName(), Ui.awaitStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void hardUpgradeCannotBeDismissedAndOpensStore() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Version 20 gets a hard prompt, which cannot be cancelled and hides the reminder button.
        installedVersion(20);
        SplashActivity splash = launch(launcherIntent());
        AppUpgradeFragment prompt = awaitUpgradePrompt(splash);

        assertFalse(prompt.isCancelable());
        assertEquals(View.GONE, prompt.getView().findViewById(R.id.app_upgrade_reminder_btn).getVisibility());
        assertNotNull(((DialogFragment) prompt).getDialog());
        // The upgrade button opens the store page for this app's own package and finishes the
        // splash.
        prompt.getView().findViewById(R.id.app_upgrade_btn).performClick();

        Intent store = Ui.awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=zalveza.meretoons", store.getDataString());
        assertTrue(splash.isFinishing());
    }
}
