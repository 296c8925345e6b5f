// Stand-in for AdColony's com.jirbo.adcolony.AdColonyV4VCAd: a video of a V4VC (rewarded) zone.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyVideoAd {
    public AdColonyV4VCAd(String zoneId) {
        super(zoneId);
    }

    @Override
    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        super.withListener(listener);
        return this;
    }
}
