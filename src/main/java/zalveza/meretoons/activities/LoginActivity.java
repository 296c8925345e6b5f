/*
 * Serves as the login screen. If a stored token exists it goes straight to MainActivity; otherwise
 * it shows LoginFragment and listens for incoming SMS through OtpSmsReceiver. A received OTP is
 * cached in otp and passed to whichever listener registered through enableOtpListener, so a
 * listener that registers after the SMS arrived still gets it. handleDeepLink forwards the
 * launching VIEW intent's data to MainActivity and closes this screen.
 */
package zalveza.meretoons.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;

import zalveza.meretoons.R;
import zalveza.meretoons.broadcast.OtpSmsReceiver;
import zalveza.meretoons.fragments.LoginFragment;
import zalveza.meretoons.utils.MTPreferences;

public class LoginActivity extends BaseActivity implements OtpSmsReceiver.OnOtpReceived {
    private OtpSmsReceiver.OnOtpReceived onOtpReceived;
    private OtpSmsReceiver otpSmsReceiver;
    public String otp;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token value "NA" means not logged in; any other value counts as logged in, and this
        // screen finishes without registering the receiver.
        if (!MTPreferences.getTokenId(this).equalsIgnoreCase("NA")) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        } else {
            setContentView(R.layout.activity_login);
            otpSmsReceiver = new OtpSmsReceiver();
            IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            // Registered here and unregistered in onDestroy; setting this activity as the callback
            // routes each OTP through onOtpReceived.
            registerReceiver(otpSmsReceiver, filter);
            otpSmsReceiver.setOnOtpReceived(this);
            addFragment(LoginFragment.newInstance());
        }
    }

    public void handleDeepLink() {
        Intent intent = getIntent();
        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
            Intent i = new Intent(this, MainActivity.class);
            i.setAction(Intent.ACTION_VIEW);
            i.setData(intent.getData());
            startActivity(i);
        } else {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
        }
        finish();
    }

    /**
     * Replays a cached OTP at once, so it does not matter whether the SMS or the listener
     * registration comes first.
     */
    public void enableOtpListener(OtpSmsReceiver.OnOtpReceived onOtpReceived) {
        this.onOtpReceived = onOtpReceived;
        if (!TextUtils.isEmpty(otp)) {
            sendOtp(otp);
        }
    }

    @Override
    public void onOtpReceived(String otp) {
        this.otp = otp;
        sendOtp(otp);
    }

    private void sendOtp(String otp) {
        if (onOtpReceived != null) {
            onOtpReceived.onOtpReceived(otp);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null when the token check finished early; any failure while
        // unregistering is printed and ignored.
        try {
            if (otpSmsReceiver != null) {
                unregisterReceiver(otpSmsReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the cached OTP so a listener registered later does not receive an old code.
        otp = "";
    }
}
