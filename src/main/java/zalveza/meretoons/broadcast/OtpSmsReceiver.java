/*
 * Reads incoming SMS broadcasts. When a message comes from a sender whose address contains the OTP
 * sender tag, it keeps only the digits of the body and hands them to a registered callback.
 * Nothing is parsed until a listener has been set through setOnOtpReceived, and only the first
 * matching message of a broadcast is reported.
 */
package zalveza.meretoons.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

public class OtpSmsReceiver extends BroadcastReceiver {
    /**
     * Matched as a substring of the sender address, ignoring case, so any address that contains
     * these letters in any case qualifies.
     */
    public static final String OTP_SENDER = "mtoons";
    private static final String TAG = "otp";

    private OnOtpReceived onOtpReceived;

    public OnOtpReceived getOnOtpReceived() {
        return onOtpReceived;
    }

    public void setOnOtpReceived(OnOtpReceived onOtpReceived) {
        this.onOtpReceived = onOtpReceived;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (onOtpReceived != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                try {
                    // A missing pdus extra, or an element that is not a byte array, throws inside
                    // the try and is caught below, so nothing is reported.
                    Object[] pdus = (Object[]) data.get("pdus");
                    for (Object pdu : pdus) {
                        SmsMessage smsMessage;
                        // From API 23 the PDU is decoded with the format extra that came with the
                        // broadcast; older releases use the single-argument overload.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String format = intent.getStringExtra("format");
                            smsMessage = SmsMessage.createFromPdu((byte[]) pdu, format);
                        } else {
                            smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                        }
                        if (smsMessage != null) {
                            String phoneNumber = smsMessage.getDisplayOriginatingAddress();
                            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.toUpperCase().toLowerCase().contains(OTP_SENDER.toLowerCase())) {
                                String body = smsMessage.getDisplayMessageBody();
                                if (!TextUtils.isEmpty(body)) {
                                    // Keeps every digit of the body in order, so a body of "Code
                                    // 48 21." yields "4821".
                                    String numOnly = body.replaceAll("[^0-9]", "");
                                    if (!TextUtils.isEmpty(numOnly)) {
                                        onOtpReceived.onOtpReceived(numOnly);
                                        Log.i(TAG, "OTP Received.");
                                        // Returning here skips any remaining PDUs, so one
                                        // broadcast calls the callback at most once.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface OnOtpReceived {
        void onOtpReceived(String otp);
    }
}
