/*
 * Holds one snapshot of changing device state, filled by DeviceInfo.getDynamicData through the
 * setters and read back through the getters; it has no logic of its own.
 */
package com.privito.sdk.device;

import com.privito.sdk.device.DeviceInfo.InternetAccessType;
import com.privito.sdk.device.DeviceInfo.ScreenOrientation;
import com.privito.sdk.network.MobileNetworkOperatorParams;
import com.privito.sdk.network.VisitorDetectedLocation;

public class DynamicData {

    private VisitorDetectedLocation visitorDetectedLocation;
    /**
     * These defaults show only on an object that has not been filled; getDynamicData sets all four
     * fields, so they are replaced. Location and operator start null, and the operator can stay
     * null after filling.
     */
    private InternetAccessType internetAccessType = InternetAccessType.UNKNOWN;
    private ScreenOrientation screenOrientation = ScreenOrientation.PORTRAIT;
    private MobileNetworkOperatorParams mobileNetworkOperatorParams;

    public VisitorDetectedLocation getVisitorDetectedLocation() {
        return visitorDetectedLocation;
    }

    public void setVisitorDetectedLocation(VisitorDetectedLocation visitorDetectedLocation) {
        this.visitorDetectedLocation = visitorDetectedLocation;
    }

    public InternetAccessType getInternetAccessType() {
        return internetAccessType;
    }

    public void setInternetAccessType(InternetAccessType internetAccessType) {
        this.internetAccessType = internetAccessType;
    }

    public ScreenOrientation getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(ScreenOrientation screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public MobileNetworkOperatorParams getMobileNetworkOperatorParams() {
        return mobileNetworkOperatorParams;
    }

    public void setMobileNetworkOperatorParams(MobileNetworkOperatorParams mobileNetworkOperatorParams) {
        this.mobileNetworkOperatorParams = mobileNetworkOperatorParams;
    }
}
