// Stand-in for AdColony's com.jirbo.adcolony.AdColonyAd: an ad and how its last show attempt ended.
package com.jirbo.adcolony;

public class AdColonyAd {
    static final int SHOWN = 1;
    static final int NOT_SHOWN = 2;
    static final int NO_FILL = 3;

    /** 0 until an attempt has finished. */
    int result;

    public boolean shown() {
        return result == SHOWN;
    }

    public boolean notShown() {
        return result == NOT_SHOWN;
    }

    public boolean noFill() {
        return result == NO_FILL;
    }
}
