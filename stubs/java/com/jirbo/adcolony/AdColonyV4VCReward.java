// Stand-in for AdColony's com.jirbo.adcolony.AdColonyV4VCReward: the reward of a watched V4VC video.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
    private final boolean success;
    private final String name;

    AdColonyV4VCReward(boolean success, String name) {
        this.success = success;
        this.name = name;
    }

    public boolean success() {
        return success;
    }

    public String name() {
        return name;
    }
}
