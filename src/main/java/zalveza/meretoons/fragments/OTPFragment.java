/*
 * Verifies the one-time password sent after login. The token, phone number and referrer arrive in
 * the arguments Bundle and are sent with the verify and resend requests. When hosted by
 * LoginActivity, it registers as that activity's OTP listener and takes any OTP the activity
 * already holds. It fills the field and, while the app is in the foreground, presses verify by
 * itself. A successful verify with registration status "y" stores the new token and the user's
 * referral code, then asks LoginActivity to handle its deep link; other replies show the server's
 * error text.
 */
package zalveza.meretoons.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.ralrotix.networklib.NetworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalveza.meretoons.R;
import zalveza.meretoons.activities.BaseActivity;
import zalveza.meretoons.activities.LoginActivity;
import zalveza.meretoons.broadcast.OtpSmsReceiver;
import zalveza.meretoons.utils.MTPreferences;

public class OTPFragment extends BaseFragment implements View.OnClickListener, OtpSmsReceiver.OnOtpReceived {

    /**
     * Identifiers that tell the verify reply from the resend reply in onResponse.
     */
    private static final int ID_OTP = 2000;
    private static final int ID_RESEND_OTP = 3000;
    private static final String ARG_PHONE = "phone";
    private static final String ARG_TOKEN = "token";
    /**
     * Serves both as the Bundle key and as the JSON field name sent with the verify request.
     */
    public static final String ARG_REFERRED_BY = "referredBy";
    private String mPhone;
    private String mToken;
    private String mReferredBy;

    private EditText txtOtp;
    private View btnVerifyOtp;

    public OTPFragment() {
    }

    public static OTPFragment newInstance(String token, String phone, String referredBy) {
        OTPFragment fragment = new OTPFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TOKEN, token);
        args.putString(ARG_PHONE, phone);
        args.putString(ARG_REFERRED_BY, referredBy);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, token, phone and referrer all stay null.
        if (getArguments() != null) {
            mToken = getArguments().getString(ARG_TOKEN);
            mPhone = getArguments().getString(ARG_PHONE);
            mReferredBy = getArguments().getString(ARG_REFERRED_BY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ot, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView txtOtpMsg = (TextView) view.findViewById(R.id.txtOtpMsg);
        // mPhone was read from the arguments in onCreate, which runs before this.
        txtOtpMsg.setText("We've sent you One time password on " + mPhone);

        btnVerifyOtp = view.findViewById(R.id.btnVerifyOtp);
        btnVerifyOtp.setOnClickListener(this);
        view.findViewById(R.id.btnResendOtp).setOnClickListener(this);

        txtOtp = (EditText) view.findViewById(R.id.txtOtp);

        FragmentActivity activity = getActivity();
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).enableOtpListener(this);
            String otp = ((LoginActivity) activity).otp;
            setOtp(otp);
        }
    }

    private void setOtp(String otp) {
        // Null or empty values are ignored, so an activity with no OTP yet leaves the field
        // untouched.
        if (!TextUtils.isEmpty(otp)) {
            txtOtp.setText(otp);
            // Auto-verify happens only in the foreground; otherwise the OTP is just filled in and
            // waits for a tap.
            if (BaseActivity.isForeground()) {
                btnVerifyOtp.performClick();
            }
        }
    }

    @Override
    public void onOtpReceived(String otp) {
        setOtp(otp);
    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnVerifyOtp) {

            String otp = txtOtp.getText().toString();
            if (TextUtils.isEmpty(otp)) {
                showMessage(getActivity().getString(R.string.txt_Enter_otp));
            } else {
                JSONObject param = new JSONObject();

                try {
                    // mToken is the tokenId returned by the login reply.
                    param.put("tokenId", mToken);
                    param.put("otp", otp);
                    param.put(ARG_REFERRED_BY, mReferredBy);

                    // The loader is shown only after every put succeeds, so a JSON failure leaves
                    // no loader waiting for a reply that was never requested.
                    showLoader();

                    NetworkManager networkManager = getNetworkManager(getActivity());

                    networkManager.jsonRequest(ID_OTP, "https://api.example/app/webroot/jsonapi/verifyOtp.php", false, this, this,
                            null, Request.Method.POST, param);
                } catch (JSONException e) {
                    log(e.getMessage(), e);
                }
            }
        } else if (view.getId() == R.id.btnResendOtp) {
            // The old code is cleared so it cannot be verified after a new one is requested.
            txtOtp.setText("");
            JSONObject param = new JSONObject();
            try {
                param.put("tokenId", mToken);
                param.put("msisdn", mPhone);

                showLoader();

                NetworkManager networkManager = getNetworkManager(getActivity());
                networkManager.jsonRequest(ID_RESEND_OTP, "https://api.example/app/webroot/jsonapi/resendOtp.php", false, this, this,
                        null, Request.Method.POST, param);
            } catch (JSONException e) {
                log(e.getMessage(), e);
            }

        }
    }

    @Override
    public void onResponse(JSONObject response, Request request) {
        super.onResponse(response, request);

        // The loader shown for the request is hidden; the rest of a response that arrives while the
        // fragment is not visible is dropped.
        hideLoader();

        // Returning here skips the messages and navigation below, which use getActivity().
        if (!isVisible()) return;

        if (request.getIdentifier() == ID_OTP) {

            JSONArray data = response.optJSONArray("data");

            if (data != null && data.optJSONObject(0) != null) {
                JSONObject objResponse = data.optJSONObject(0);
                // Both conditions are needed. A reply with success true but a registerStatus other
                // than "y" in any case goes to the error branch and shows error.errorMsg.
                if (objResponse.optBoolean("success")
                        && objResponse.optJSONObject("data").optString("registerStatus").equalsIgnoreCase("y")) {
                    MTPreferences.setTokenId(getActivity(), objResponse.optJSONObject("data").optString("tokenId"));
                    String referralCode = objResponse.optJSONObject("data").optString("referralId");
                    // A referralId of JSON null comes back from optString as the text "null"; it
                    // is stored as an empty string instead.
                    if (referralCode.equalsIgnoreCase("null"))
                        referralCode = "";
                    MTPreferences.setKeyReferralCode(getContext(), referralCode);
                    ((LoginActivity) getActivity()).handleDeepLink();
                } else {
                    String errorMsg = objResponse.optJSONObject("error").optString("errorMsg");
                    showMessage(errorMsg);
                }
            } else {
                showMessage(getActivity().getString(R.string.txt_went_wrong));
            }
        } else if (request.getIdentifier() == ID_RESEND_OTP) {
            JSONArray data = response.optJSONArray("data");

            if (data != null && data.optJSONObject(0) != null) {
                JSONObject objResponse = data.optJSONObject(0);
                // Both branches show error.errorMsg, so even a successful resend shows its message
                // from the error object.
                if (objResponse.optBoolean("success")) {
                    String errorMsg = objResponse.optJSONObject("error").optString("errorMsg");
                    showMessage(errorMsg);
                } else {
                    String errorMsg = objResponse.optJSONObject("error").optString("errorMsg");
                    showMessage(errorMsg);
                }
            } else {
                showMessage(getActivity().getString(R.string.txt_went_wrong));
            }

        }
    }

    @Override
    public String getTitle() {
        return "Verify OTP";
    }

}
