/*
 * Robolectric tests of LoginActivity, covering number and terms checks, the SMS permission
 * explanation, the one-time-code screen, wrong and right codes, resending, and reading a code from
 * an incoming SMS. TestServer answers the login and verify calls and keeps the codes and SMS texts
 * it sends, which tests read back through lastOtp, lastSms and log. enter types a number, sets the
 * terms box, clicks login and idles the main looper. toCodeScreen grants the SMS permissions first
 * and then polls until OTPFragment fills the container. Tests that start on the code screen
 * therefore go through no permission dialog.
 */
package zalveza.meretoons.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import zalveza.meretoons.R;
import zalveza.meretoons.fragments.OTPFragment;
import zalveza.meretoons.testsupport.TestServer;
import zalveza.meretoons.testsupport.Ui;
import zalveza.meretoons.utils.MTPreferences;
import zalveza.meretoons.utils.WebConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login and one-time code: LoginActivity as splash or the tour start it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginActivityTest {
    /**
     * Three permissions, matching the three grant results passed to onRequestPermissionsResult in
     * the first test.
     */
    private static final String[] SMS_PERMISSIONS = {Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS};
    private Application app;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        AdBaseActivity.BaseAdConfig.load("{}");
    }

    private LoginActivity start(Intent intent) {
        // setup drives the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitToast(String text) {
        // Ui.await polls the condition, so messages produced after asynchronous calls are also
        // seen.
        Ui.await("the message " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void enter(LoginActivity login, String number, boolean agree) {
        ((EditText) login.findViewById(R.id.txtMobileNumber)).setText(number);
        ((CheckBox) login.findViewById(R.id.agree_terms_n_conditions)).setChecked(agree);
        login.findViewById(R.id.btnLogin).performClick();
        // Idling after the click lets any toast, dialog or fragment change it posts appear before
        // the caller asserts.
        idle();
    }

    /** Logs the number in with the SMS permissions already granted, up to the code screen. */
    private LoginActivity toCodeScreen(Intent intent, String number) {
        shadowOf(app).grantPermissions(SMS_PERMISSIONS);
        LoginActivity login = start(intent);
        enter(login, number, true);
        // The login request completes asynchronously, so the helper polls for OTPFragment rather
        // than checking once.
        Ui.await("the code screen", () -> login.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof OTPFragment);
        idle();
        return login;
    }

    private static void verify(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.txtOtp)).setText(code);
        login.findViewById(R.id.btnVerifyOtp).performClick();
    }

    @Test
    public void loginChecksNumberAndTermsAsksSmsPermissionsAndOpensCodeScreen() {
        LoginActivity login = start(new Intent(app, LoginActivity.class));

        // The letter in the number makes it invalid, so the mobile-number error is the toast.
        enter(login, "98765x4321", true);
        assertEquals(app.getString(R.string.txt_valid_mobile_error), ShadowToast.getTextOfLatestToast());
        // A valid number with the terms box unchecked is refused with the terms message.
        enter(login, "9000000101", false);
        assertEquals(app.getString(R.string.err_agree_terms_condition), ShadowToast.getTextOfLatestToast());

        enter(login, "9000000101", true);
        // The SMS permissions are not granted yet, so an explanation dialog comes before any
        // request.
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.perm_desc_read_phone_sms), shadowOf(explanation).getMessage().toString());
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The requested permissions are read back from the shadow, because the test must deliver
        // the result itself.
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        shadowOf(app).grantPermissions(SMS_PERMISSIONS);
        // Robolectric does not answer the request, so the callback is invoked directly; 0 is
        // PERMISSION_GRANTED for each of the three.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0});

        // txtOtpMsg exists only once the code screen has been added.
        Ui.await("the code screen", () -> login.findViewById(R.id.txtOtpMsg) != null);
        idle();
        assertEquals("We've sent you One time password on 9000000101",
                ((TextView) login.findViewById(R.id.txtOtpMsg)).getText().toString());
        assertTrue(TestServer.lastBody("login.php").contains("\"msisdn\":\"9000000101\""));
    }

    @Test
    public void termsLinkOpensTermsPage() {
        LoginActivity login = start(new Intent(app, LoginActivity.class));
        CheckBox terms = (CheckBox) login.findViewById(R.id.agree_terms_n_conditions);

        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(WebConstants.TC_URL, page.getDataString());
    }

    @Test
    public void wrongCodeRefusedThenRightCodeStoresLoginAndPassesLinkOn() {
        // The link in the starting intent must reach MainActivity after login.
        Uri link = Uri.parse("zalveza://www.meretoons.com/redeem");
        LoginActivity login = toCodeScreen(new Intent(Intent.ACTION_VIEW, link), "9000000102");
        String code = TestServer.lastOtp("9000000102");

        // This picks a code that cannot match: 1111 if the real code is 0000, otherwise 0000.
        verify(login, code.equals("0000") ? "1111" : "0000");
        awaitToast("Invalid OTP, please try again");
        // The token keeps "NA", the value it holds when no one is logged in, so a wrong code
        // stores nothing.
        assertEquals("NA", MTPreferences.getTokenId(app));

        verify(login, code);
        Intent main = Ui.awaitStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(link, main.getData());
        // The verify request must carry the token the app has now stored.
        assertTrue(TestServer.lastBody("verifyOtp.php").contains("\"tokenId\":\"" + MTPreferences.getTokenId(app) + "\""));
        assertTrue(MTPreferences.getKeyReferralCode(app).startsWith("MT"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void resendAsksForNewCode() {
        LoginActivity login = toCodeScreen(new Intent(app, LoginActivity.class), "9000000103");
        ((EditText) login.findViewById(R.id.txtOtp)).setText("12");

        login.findViewById(R.id.btnResendOtp).performClick();

        assertEquals("", ((EditText) login.findViewById(R.id.txtOtp)).getText().toString());
        awaitToast("OTP sent again to 9000000103");
        // TestServer logs one SMS line per code sent, so the login plus one resend gives exactly
        // 2.
        assertEquals(2, TestServer.log().stream().filter(line -> line.contains(" SMS 9000000103 ")).count());
    }

    @Test
    public void smsFromAppSenderFillsAndSubmitsCode() throws Exception {
        LoginActivity login = toCodeScreen(new Intent(app, LoginActivity.class), "9000000104");
        String code = TestServer.lastOtp("9000000104");

        // This fakes the system broadcast of an incoming message with one PDU in the 3gpp format,
        // sent from the app's sender with TestServer's last text to this number.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("mtoons", TestServer.lastSms("9000000104"))})
                .putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        idle();

        // The receiver must copy the code from the text into the field and submit it, which opens
        // MainActivity.
        assertEquals(code, ((EditText) login.findViewById(R.id.txtOtp)).getText().toString());
        assertEquals(MainActivity.class.getName(), Ui.awaitStartedActivity().getComponent().getClassName());
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, as a phone's radio hands it over. */
    private static byte[] smsPdu(String sender, String text) throws Exception {
        // stringToGsm7BitPacked puts the septet count in byte 0, so the address is written without
        // that byte; "mtoons" packs 6 septets into 6 bytes, giving a length of 12 semi-octets.
        byte[] address = GsmAlphabet.stringToGsm7BitPacked(sender);
        // The body keeps its leading count byte, which serves as the PDU's user-data length.
        byte[] body = GsmAlphabet.stringToGsm7BitPacked(text);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        pdu.write((address.length - 1) * 2); // sender length in semi-octets
        pdu.write(0xD0); // alphanumeric sender
        pdu.write(address, 1, address.length - 1);
        pdu.write(0x00); // protocol
        pdu.write(0x00); // GSM 7-bit text
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x21, 0x43, 0x00, 0x00}, 0, 7); // time stamp
        pdu.write(body, 0, body.length); // length in septets, then the text
        return pdu.toByteArray();
    }
}
