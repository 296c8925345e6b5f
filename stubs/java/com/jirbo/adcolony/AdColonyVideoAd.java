// Stand-in for AdColony's com.jirbo.adcolony.AdColonyVideoAd: show plays the zone's video, here a
// plain full-screen dialog counting down VIDEO_SECONDS, on the activity AdColony was last given;
// a V4VC zone pays its reward when the video ends. The zone then readies its next video.
package com.jirbo.adcolony;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdColonyVideoAd extends AdColonyAd {
    static final int VIDEO_SECONDS = 3;

    final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyVideoAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isReady() {
        return AdColony.ACTIVE.equals(AdColony.statusForZone(zoneId));
    }

    public void show() {
        final Activity activity = AdColony.activity;
        if (!isReady() || activity == null) {
            result = "invalid".equals(AdColony.statusForZone(zoneId)) ? NO_FILL : NOT_SHOWN;
            if (listener != null) {
                listener.onAdColonyAdAttemptFinished(this);
            }
            return;
        }
        result = 0;
        AdColony.ZONE_STATUS.put(zoneId, "loading");
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        final TextView video = new TextView(activity);
        video.setBackgroundColor(Color.rgb(0, 122, 204));
        video.setTextColor(Color.WHITE);
        video.setGravity(Gravity.CENTER);
        dialog.setContentView(video);
        dialog.show();
        if (listener != null) {
            listener.onAdColonyAdStarted(this);
        }
        play(dialog, video, VIDEO_SECONDS);
    }

    private void play(Dialog dialog, TextView video, int secondsLeft) {
        if (secondsLeft > 0) {
            video.setText(String.valueOf(secondsLeft));
            AdColony.HANDLER.postDelayed(() -> play(dialog, video, secondsLeft - 1), 1000);
            return;
        }
        dialog.dismiss();
        result = SHOWN;
        if (AdColony.isZoneV4VC(zoneId)) {
            // Every V4VC zone pays the fixed name "credits" here, while AdColony takes the reward
            // name from the zone's own settings.
            AdColony.reward(new AdColonyV4VCReward(true, "credits"));
        }
        if (listener != null) {
            listener.onAdColonyAdAttemptFinished(this);
        }
        AdColony.HANDLER.post(() -> AdColony.setAvailable(zoneId, true));
    }
}
