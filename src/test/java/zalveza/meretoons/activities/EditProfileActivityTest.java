/*
 * Robolectric tests of EditProfileActivity that check how its form fills the location, takes a
 * birth date, validates fields, sends the update to TestServer, and prompts for location settings.
 * setUp grants both location permissions and turns both providers off, so location depends on the
 * provider state alone. A test that wants a fix calls networkFix before start; a test that skips
 * it gets the settings alert. start stores a token from TestServer.login, then builds the screen
 * in stages so a Geocoder answer can be put into the fragment before resume. Every check reads
 * views, toasts, preferences or TestServer's record of the last request.
 */
package zalveza.meretoons.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import zalveza.meretoons.R;
import zalveza.meretoons.fragments.EditProfileFragment;
import zalveza.meretoons.testsupport.TestServer;
import zalveza.meretoons.testsupport.Ui;
import zalveza.meretoons.utils.MTPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile: EditProfileActivity as the menu's profile entry starts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EditProfileActivityTest {
    private Application app;
    /**
     * Shared with networkFix and setUp, which switch providers through its shadow.
     */
    private LocationManager locations;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Loads an empty JSON object as the ad settings before each test, so every test starts
        // from the same ad configuration.
        AdBaseActivity.BaseAdConfig.load("{}");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers start off; withoutLocationProviderSettingsAlertShows depends on this to
        // get the settings alert.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /** Starts the screen logged in; the Geocoder of its fragment answers with the address, if any. */
    private EditProfileActivity start(String number, Address address) throws Exception {
        // The stored token is what the update request must carry, as the first test checks against
        // the body's tokenId.
        MTPreferences.setTokenId(app, TestServer.login(number));
        ActivityController<EditProfileActivity> controller =
                Robolectric.buildActivity(EditProfileActivity.class, new Intent(app, EditProfileActivity.class));
        // The lifecycle stops before resume because the fragment must exist for its Geocoder to be
        // reached, and the answer must be set before the screen resumes.
        controller.create().start().postCreate(null);
        if (address != null) {
            // The private field is read by reflection, so renaming it in EditProfileFragment
            // breaks this helper.
            Field geocoder = EditProfileFragment.class.getDeclaredField("geocoder");
            geocoder.setAccessible(true);
            // From here on, each reverse lookup on that Geocoder returns this single address.
            shadowOf((Geocoder) geocoder.get(fragment(controller.get()))).setFromLocation(Collections.singletonList(address));
        }
        controller.resume().visible();
        // Runs the work the lifecycle posted, so callers see a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static EditProfileFragment fragment(EditProfileActivity activity) {
        return (EditProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static TextView field(EditProfileActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * Enables the network provider and hands it one fix; tests call it before start so the fix
     * already exists when the screen comes up.
     */
    private void networkFix() {
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(19.076);
        fix.setLongitude(72.8777);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
    }

    @Test
    public void profileFillsLocationAndDateAndIsSentToServer() throws Exception {
        networkFix();
        Address address = new Address(Locale.ENGLISH);
        address.setSubLocality("Bandra");
        address.setLocality("Mumbai");
        address.setAdminArea("Maharashtra");
        EditProfileActivity activity = start("9000000501", address);

        // The location field is filled asynchronously from the geocoded address: sub-locality,
        // locality and admin area joined by comma and space.
        Ui.await("the address", () -> "Bandra, Mumbai, Maharashtra".equals(field(activity, R.id.txtLocation).getText().toString()));
        field(activity, R.id.txtName).setText("Asha Rao");
        activity.findViewById(R.id.rOptFemale).performClick();
        activity.findViewById(R.id.txtDob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's months count from zero, so month 4 appears as 5 in the field, written
        // month/day/year without padding.
        picker.updateDate(1994, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's callback write the chosen date into the field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/17/1994", field(activity, R.id.txtDob).getText().toString());

        activity.findViewById(R.id.btnUpdate).performClick();
        // The update runs off the click, so the test polls for the success toast before reading
        // the request.
        Ui.await("the update", () -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject body = new JSONObject(TestServer.lastBody("updateProfile.php"));
        assertTrue(TestServer.lastUrl("updateProfile.php").startsWith("https://"));
        assertEquals("Asha Rao", body.getString("name"));
        assertEquals("5/17/1994", body.getString("dob"));
        assertEquals("Bandra, Mumbai, Maharashtra", body.getString("location"));
        assertEquals("Female", body.getString("gender"));
        assertEquals(MTPreferences.getTokenId(app), body.getString("tokenId"));
        assertEquals("Asha Rao", MTPreferences.getName(app));
        // The flag is read with a default of false, so a true result shows the update stored it.
        assertTrue(MTPreferences.is("isProfileSaved", false, app));
    }

    @Test
    public void missingFieldShowsRequiredMessageAndSendsNothing() throws Exception {
        networkFix();
        EditProfileActivity activity = start("9000000502", null);
        // The count is taken before the click, so an equal count afterwards proves no request was
        // added.
        int sent = TestServer.count("updateProfile.php");
        field(activity, R.id.txtName).setText("Ravi");
        field(activity, R.id.txtLocation).setText("Pune");
        activity.findViewById(R.id.rOptMale).performClick();

        // The birth date is left empty, which is the one missing field.
        activity.findViewById(R.id.btnUpdate).performClick();
        // Read right after the click with no wait, so validation must fail synchronously.
        assertEquals("All fields are mandatory!", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, TestServer.count("updateProfile.php"));
    }

    @Test
    public void withoutLocationProviderSettingsAlertShows() throws Exception {
        // No networkFix here, so both providers stay off from setUp.
        start("9000000503", null);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Location Services Not Active", shadowOf(alert).getTitle().toString());
        // The positive button must open the system location settings screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
