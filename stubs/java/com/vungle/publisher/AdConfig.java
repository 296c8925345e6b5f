// Stand-in for Vungle's com.vungle.publisher.AdConfig: how an ad plays.
package com.vungle.publisher;

public class AdConfig {
    private boolean backButtonImmediatelyEnabled;

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        backButtonImmediatelyEnabled = enabled;
    }

    boolean isBackButtonImmediatelyEnabled() {
        return backButtonImmediatelyEnabled;
    }
}
