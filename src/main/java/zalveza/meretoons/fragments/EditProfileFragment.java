/*
 * Lets the user edit their name, date of birth, location and gender, starting from the values in
 * MTPreferences. On update it saves them locally and posts them, with the token, to the profile
 * endpoint. When the location field is empty on resume, it checks location permission and
 * availability, connects a GoogleApiClient, and on connection reverse-geocodes the last known fix
 * on a worker thread, posting the result back into the field. The date of birth is kept in the dob
 * field as "M/D/YYYY" text: it is loaded from preferences in onCreate, replaced by the date picker
 * callback, and read by the update check in place of the text view. Server replies arrive in
 * onResponse and are matched by request identifier.
 */
package zalveza.meretoons.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalveza.meretoons.R;
import zalveza.meretoons.activities.MainActivity;
import zalveza.meretoons.utils.CommonUtils;
import zalveza.meretoons.utils.LocationUtil;
import zalveza.meretoons.utils.MTPreferences;

public class EditProfileFragment extends BaseFragment implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        DatePickerDialog.OnDateSetListener {

    EditText txtName;
    EditText txtLocation;
    RadioGroup radioGender;
    TextView txtDOB;
    /**
     * Identifier sent with the update request; onResponse compares the reply's identifier with it
     * to pick the update branch.
     */
    private static final int ID_UPDATE = 2000;
    /**
     * Date of birth as "M/D/YYYY" text; it is the value validated and sent on update, and the date
     * picker both reads and writes it.
     */
    private String dob;
    Geocoder geocoder;
    /**
     * Created anew by each buildGoogleClient call and stays null until location lookup first
     * reaches that point, which is why onPause checks it.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the location permission prompt; onRequestPermissionsResult retries the
     * location lookup only for this code.
     */
    private static final int PERM_LOCATION = 3;
    private LocationUtil locationUtil;

    public EditProfileFragment() {
        // Required empty public constructor
    }

    public static EditProfileFragment newInstance() {
        return new EditProfileFragment();
    }

    private String ONLY_EARN = "com.zalveza.onlyearn";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces an English locale, so address parts come back in English whatever the device
        // language.
        geocoder = new Geocoder(getActivity(), Locale.ENGLISH);
        locationUtil = new LocationUtil(getActivity(), null);
        // Loads the stored date before any view exists, so validation and the date picker have a
        // value even if the user never opens the picker.
        dob = MTPreferences.getDOB(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looks the location up only when the field is empty, so a saved location (filled in
        // onViewCreated, which runs before onResume) is never overwritten; this needs the view to
        // exist.
        if (TextUtils.isEmpty(txtLocation.getText().toString())) {
            requestLocationInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The client exists only if a lookup reached buildGoogleClient, so it may still be null
        // here.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Takes one of three paths: with permission and location available it connects the client;
     * with permission but no location source it shows the settings alert; without permission it
     * asks for it.
     */
    private void requestLocationInfo() {
        if (locationUtil.isPermitted()) {
            if (locationUtil.canGetLocation()) {
                buildGoogleClient();
            } else {
                locationUtil.showSettingsAlert();
            }
        } else {
            // The grant comes back through onRequestPermissionsResult with PERM_LOCATION, which
            // calls this method again.
            requestPermissions(PERM_LOCATION, LocationUtil.LOCATION_PERMISSIONS, getString(R.string.perm_desc_location));
        }
    }

    private boolean requestPermissionIfRequired() {

        boolean isPermitted = false;
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {

                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERM_LOCATION);
            }
        } else {
            isPermitted = true;
        }

        return isPermitted;

    }

    /**
     * Each call replaces any earlier client; the connection outcome is delivered to onConnected or
     * onConnectionFailed on this fragment.
     */
    private synchronized void buildGoogleClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtName = (EditText) view.findViewById(R.id.txtName);
        txtDOB = (TextView) view.findViewById(R.id.txtDob);
        txtLocation = (EditText) view.findViewById(R.id.txtLocation);
        radioGender = (RadioGroup) view.findViewById(R.id.rgGender);
        view.findViewById(R.id.btnUpdate).setOnClickListener(this);
        view.findViewById(R.id.txtDobCon).setOnClickListener(this);
        view.findViewById(R.id.txtDob).setOnClickListener(this);

        // Fills the form from preferences; the location set here decides in onResume whether a
        // lookup is needed.
        txtLocation.setText(MTPreferences.getLocation(getContext()));
        txtDOB.setText(MTPreferences.getDOB(getActivity()));
        txtName.setText(MTPreferences.getName(getActivity()));
        String gender = MTPreferences.getGender(getActivity());
        if (!TextUtils.isEmpty(gender)) {
            // "male" in any letter case selects the male option; any other non-empty stored value
            // selects the female option.
            int optId = gender.equalsIgnoreCase("male") ? R.id.rOptMale : R.id.rOptFemale;
            radioGender.check(optId);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnUpdate) {
            CommonUtils.closeKeyboard(view);
            String name = txtName.getText().toString().trim();
            String location = txtLocation.getText().toString().trim();
            String gender = null;
            // -1 means no option is checked, so gender stays null and fails the mandatory check
            // below.
            if (radioGender.getCheckedRadioButtonId() != -1) {
                // The gender value saved and sent is the checked button's visible label text.
                gender = ((RadioButton) getView().findViewById(radioGender.getCheckedRadioButtonId())).getText().toString();
            }

            // All four values are required; the date comes from the dob field, not from the text
            // view.
            if (!TextUtils.isEmpty(name) &&
                    !TextUtils.isEmpty(dob) &&
                    !TextUtils.isEmpty(location) &&
                    !TextUtils.isEmpty(gender)) {

                // Preferences are written before the request goes out, so the local copy holds the
                // new values even if the server later rejects them.
                MTPreferences.setName(getActivity(), name);
                MTPreferences.setDOB(getActivity(), dob);
                MTPreferences.setLocation(getActivity(), location);
                MTPreferences.setGender(getActivity(), gender);


                try {
                    JSONObject payload = new JSONObject();
                    payload.put("name", name);
                    payload.put("dob", dob);
                    payload.put("location", location);
                    payload.put("gender", gender);
                    payload.put("tokenId", MTPreferences.getTokenId(getActivity()));
                    // The loader is hidden only in onResponse, and only while the fragment is
                    // visible.
                    showLoader();

                    getNetworkManager(getActivity()).jsonRequest(ID_UPDATE, "https://api.example/app/webroot/json/updateProfile.php",
                            false, this, this, null, Request.Method.POST, payload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                showMessage("All fields are mandatory!");
            }
        } else if (view.getId() == R.id.txtDobCon || view.getId() == R.id.txtDob) {

            int year;
            int monthOfYear;
            int dayOfMonth;

            // With no stored date, the picker opens on today's date.
            if (TextUtils.isEmpty(dob)) {
                // Use the current date as the default date in the picker
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                monthOfYear = c.get(Calendar.MONTH);
                dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            } else {
                // Expects the "M/D/YYYY" form that onDateSet writes; parts are month, day, year in
                // that order.
                String[] dobSplit = dob.split("/");
                // The picker takes zero-based months, so a stored month of 1 opens the picker at
                // index 0.
                monthOfYear = Integer.parseInt(dobSplit[0]) - 1;
                dayOfMonth = Integer.parseInt(dobSplit[1]);
                year = Integer.parseInt(dobSplit[2]);
            }


            // Create a new instance of DatePickerDialog and show it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, monthOfYear, dayOfMonth);
            datePickerDialog.show();
        }

    }

    @Override
    public void onResponse(JSONObject response, Request request) {
        super.onResponse(response, request);
        // When the fragment is no longer visible, the reply is ignored entirely.
        if (isVisible()) {
            hideLoader();

            if (request.getIdentifier() == ID_UPDATE) {
                // The reply is expected to hold a "data" array whose first object carries
                // "success" and, on failure, an "error" object.
                JSONArray jsonArray = response.optJSONArray("data");
                if (jsonArray != null && jsonArray.optJSONObject(0) != null) {
                    JSONObject object = jsonArray.optJSONObject(0);

                    boolean isSuccess = object.optBoolean("success", false);

                    if (isSuccess) {
                        // Reads the saved-profile flag before changing it, so it is written only
                        // the first time a save succeeds.
                        boolean profileAlreadySaved = MTPreferences.is(MTPreferences.KEY_IS_PROFILE_SAVED, false, getContext());

                        showError(object);

                        if (!profileAlreadySaved) {
                            MTPreferences.put(MTPreferences.KEY_IS_PROFILE_SAVED, true, getContext());
                        }

                    } else {
                        // On failure the message shown is the errorMsg text from the error object.
                        JSONObject errorObj = object.optJSONObject("error");
                        String errorMsg = errorObj.optString("errorMsg");

                        showMessage(errorMsg);
                    }

                } else {
                    // Shown when "data" is missing or its first entry is not an object.
                    showMessage(getActivity().getString(R.string.txt_went_wrong));
                }
            }
        }
    }

    private void showRedeemDialog() {
        AlertDialog.Builder getRewards = new AlertDialog.Builder(getActivity());
        getRewards.setTitle("Get your Rewards!");
        getRewards.setMessage("Profile updated successfully, claim your Rewards now!");
        getRewards.setNegativeButton("Cancel", null);
        getRewards.setPositiveButton("Get Rewards", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
                Intent rewardsIntent = new Intent(getContext(), MainActivity.class);
                rewardsIntent.setAction(Intent.ACTION_VIEW);
                rewardsIntent.setData(Uri.parse("zalveza://www.meretoons.com/redeem"));
                startActivity(rewardsIntent);
            }
        });
        getRewards.show();
    }

    private void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ONLY_EARN)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ONLY_EARN)));
        }
    }

    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        // May return null when no fix is known; the worker thread checks for that before
        // geocoding.
        final Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);

        // The geocoder may look the address up over the network, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (geocoder != null && mLastLocation != null) {

                        // Asks for at most one address for the fix.
                        List<Address> addresses = geocoder.getFromLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), 1);
                        if (addresses.size() > 0) {
                            Address location = addresses.get(0);
                            if (location != null) {
                                List<String> addressFragments = new ArrayList<String>();
                                // Builds the text from sublocality, locality and admin area in
                                // that order, skipping missing parts; three parts A, B and C give
                                // "A, B, C", and without a sublocality it gives "B, C".
                                addIfNotNull(addressFragments, location.getSubLocality());
                                addIfNotNull(addressFragments, location.getLocality());
                                addIfNotNull(addressFragments, location.getAdminArea());
                                final String address = TextUtils.join(", ", addressFragments);
                                // The lookup runs on a worker thread, so the text is set through
                                // post, which runs it on the view's UI thread.
                                txtLocation.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        txtLocation.setText(address);
                                    }
                                });
                            }

                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Skips empty strings as well as nulls, so no blank segment or doubled comma appears in the
     * joined address.
     */
    private void addIfNotNull(List<String> stringList, String s) {
        if (!TextUtils.isEmpty(s)) {
            stringList.add(s);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // When permission is granted, only the location request code restarts the lookup; a denial
        // shows a toast and then defers to the base class.
        boolean isPermitted = isPermitted(permissions, grantResults);
        if (isPermitted) {
            if (requestCode == PERM_LOCATION) {
                requestLocationInfo();
            }
        } else {
            Toast.makeText(getActivity(), R.string.perm_msg_denied, Toast.LENGTH_SHORT).show();
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The picker's zero-based month is stored plus one, without zero padding, so month index 0
        // with day 5 begins "1/5/". This is the form onClick splits when reopening the picker.
        dob = (month + 1) + "/" + day + "/" + year;
        txtDOB.setText(dob);
    }
}
