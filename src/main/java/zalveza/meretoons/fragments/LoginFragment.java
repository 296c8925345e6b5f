/*
 * Collects a mobile number, checks that it is non-empty and all digits and that the terms box is
 * ticked, makes sure the SMS permissions are held, then posts the number with the device's Android
 * ID to the login endpoint. The number travels as the request's reference object, so onResponse
 * can read it back and pass it, with the returned token and a referrer, to a new OTPFragment. A
 * denied permission ends the flow with a message. A granted one replays the button click, so the
 * same checks run again before the request is sent.
 */
package zalveza.meretoons.fragments;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.Request;
import com.appsflyer.AppsFlyerLib;
import com.ralrotix.networklib.NetworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalveza.meretoons.R;
import zalveza.meretoons.activities.BaseActivity;
import zalveza.meretoons.utils.MTPreferences;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code used when asking for the three SMS permissions.
     */
    private static final int REQUEST_CODE_PERMISSION_ACCESS_SMS_RECEIVER = 101;
    /**
     * Identifier given to the login request and matched in onResponse to pick out its reply.
     */
    private static final int ID_LOGIN = 2000;

    private View btnLogin;
    private EditText txtMobile;
    private CheckBox tncCheckBox;
    private EditText txtReferral;

    public LoginFragment() {

    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnLogin = view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        txtMobile = (EditText) getView().findViewById(R.id.txtMobileNumber);

        txtReferral = (EditText) getView().findViewById(R.id.txtReferralCode);
        // The referral box is hidden whenever the stored referrer is anything other than "NA" in
        // any case; loginSuccess then falls back to that stored value because the hidden box stays
        // empty.
        if (!MTPreferences.getKeyReferredBy(getContext()).equalsIgnoreCase("NA")) {
            txtReferral.setVisibility(View.GONE);
        }

        final SpannableString link = new SpannableString("I Agree with Terms and Conditions");
        ClickableSpan termsNConditionClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BaseActivity activity = (BaseActivity) getActivity();
                activity.navigateTo(BaseActivity.ACTION_TERMS_AND_CONDITIONS);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(getActivity(),R.color.app_link));
            }
        };
        // Offsets 13 to 33 cover exactly "Terms and Conditions": "I Agree with " is 13 characters
        // and the phrase adds 20, so only that phrase is clickable and the rest toggles the box.
        link.setSpan(termsNConditionClick, 13, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tncCheckBox = (CheckBox) view.findViewById(R.id.agree_terms_n_conditions);
        tncCheckBox.setText(link);
        // LinkMovementMethod is needed for the span's onClick to receive touches; the transparent
        // highlight hides the selection colour when the link is tapped.
        tncCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        tncCheckBox.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                String mobileNumber = txtMobile.getText().toString();
                // isDigitsOnly rejects any other character, so a leading plus sign or a space
                // fails this check.
                if (TextUtils.isEmpty(mobileNumber) || !TextUtils.isDigitsOnly(mobileNumber)) {
                    showMessage(getActivity().getString(R.string.txt_valid_mobile_error));
                } else if (!tncCheckBox.isChecked()) {
                    showMessage(getString(R.string.err_agree_terms_condition));
                } else {
                    String[] smsPermissions = {Manifest.permission.RECEIVE_SMS,
                            Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS};
                    // All three permissions must be held. Otherwise they are requested and this
                    // click ends here, to be replayed from onRequestPermissionsResult.
                    if (!isPermitted(smsPermissions)) {
                        // Request SMS permissions
                        requestPermissionsFragment(REQUEST_CODE_PERMISSION_ACCESS_SMS_RECEIVER, smsPermissions,
                                getString(R.string.perm_desc_read_phone_sms));
                    } else {
                        doLoginRequest(mobileNumber);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Replaying the click reruns the number and terms checks before doLoginRequest, so a field
        // changed while the dialog was open is checked again.
        if (isPermitted(permissions, grantResults)) {
            btnLogin.performClick();
        } else {
            showMessage(getString(R.string.perm_denied));
        }
    }

    private void doLoginRequest(String mobile_no) {

        // The loader stays up until onResponse hides it.
        showLoader();

        String androidId = getAndroidId();
        // The same Android ID goes to AppsFlyer and is sent as deviceId.
        AppsFlyerLib.getInstance().setAndroidIdData(androidId);
        JSONObject param = new JSONObject();
        try {
            param.put("deviceId", androidId);
            param.put("msisdn", mobile_no);
        } catch (JSONException e) {
            log(e.getMessage(), e);
        }

        NetworkManager networkManager = getNetworkManager(getContext());
        // mobile_no is the request's reference object; onResponse casts getRef back to String to
        // recover it for the OTP screen.
        networkManager.jsonRequest(ID_LOGIN, "https://api.example/app/webroot/jsonapi/login.php", false, this, this,
                mobile_no, Request.Method.POST, param);
    }

    public String getAndroidId() {
        return Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onResponse(JSONObject response, Request request) {
        super.onResponse(response, request);

        hideLoader();

        if (request.getIdentifier() == ID_LOGIN) {
            // Expects a "data" array whose first object holds "success", plus either
            // "data.tokenId" or "error.errorMsg". Only that first element is read, and a missing
            // array or element shows the generic error.
            JSONArray jsonArray = response.optJSONArray("data");
            if (jsonArray != null && jsonArray.optJSONObject(0) != null) {
                JSONObject res = jsonArray.optJSONObject(0);
                if (res.optBoolean("success")) {
                    loginSuccess(res.optJSONObject("data").optString("tokenId"), (String) request.getRef());
                } else {
                    String errorMsg = res.optJSONObject("error").optString("errorMsg");
                    showMessage(errorMsg);

                }
            } else {
                showMessage(getActivity().getString(R.string.txt_went_wrong));
            }
        }
    }

    private void loginSuccess(String tokenId, String number) {
        // A typed code wins. When the box is empty or hidden, the stored referrer is used, so with
        // "NA" stored and an empty box, "NA" itself is passed on.
        String referrer = txtReferral.getText().toString();
        if (TextUtils.isEmpty(referrer)) {
            referrer = MTPreferences.getKeyReferredBy(getContext());
        }
        OTPFragment otpFragment = OTPFragment.newInstance(tokenId, number, referrer);
        addFragment(otpFragment);
    }

    @Override
    public String getTitle() {
        return "Login";
    }
}
