/*
 * Turns each AdEventCallback call into a string in the public events list, so a test can check one
 * event with has or compare the whole sequence.
 */
package zalveza.meretoons.testsupport;

import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

/** Records, in order, the events an ad hands to the app's callback. */
public final class AdEvents implements AdEventCallback {
    public final List<String> events = new ArrayList<>();

    public boolean has(String event) {
        return events.contains(event);
    }

    @Override
    public void onAdLoaded() {
        events.add("loaded");
    }

    @Override
    public void onAdFailed(ResponseStatus responseStatus) {
        // The status is appended to the text, so has("failed") never matches; check for the
        // "failed:" prefix instead.
        events.add("failed:" + responseStatus);
    }

    @Override
    public void onAdOpened() {
        events.add("opened");
    }

    @Override
    public void onAdClicked() {
        events.add("clicked");
    }

    @Override
    public void onAdClosed() {
        events.add("closed");
    }

    @Override
    public void onAdCompleted() {
        events.add("completed");
    }
}
