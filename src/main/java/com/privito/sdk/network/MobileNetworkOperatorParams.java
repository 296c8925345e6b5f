package com.privito.sdk.network;

import android.support.annotation.NonNull;

/**
 * The carrier as mobile country code (3 digits) and mobile network code (2 or 3 digits).
 */
public class MobileNetworkOperatorParams {

    @NonNull
    public final String mcc;
    @NonNull
    public final String mnc;

    public MobileNetworkOperatorParams(@NonNull String mcc, @NonNull String mnc) {
        if (!mcc.matches("\\d{3}")) {
            throw new IllegalArgumentException("Wrong mcc <" + mcc + ">");
        }
        if (!mnc.matches("\\d{2,3}")) {
            throw new IllegalArgumentException("Wrong mnc <" + mnc + ">");
        }
        this.mcc = mcc;
        this.mnc = mnc;
    }
}
