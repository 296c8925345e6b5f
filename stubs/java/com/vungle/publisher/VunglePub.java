// Stand-in for Vungle's com.vungle.publisher.VunglePub: init fetches an ad for the app id, playAd
// plays it: a plain full-screen dialog counting down VIDEO_SECONDS (paused with the host activity),
// then an end card whose tap is the call to action. It holds the stand-in ad server's one setting:
// the app ids it has ads for; any other app id gets onAdUnavailable.
package com.vungle.publisher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VunglePub {
    private static final Set<String> KNOWN_APP_IDS = new HashSet<>(Arrays.asList("vungle-app-1"));
    static final int VIDEO_SECONDS = 3;
    private static final VunglePub INSTANCE = new VunglePub();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdConfig globalAdConfig = new AdConfig();
    private final List<EventListener> listeners = new ArrayList<>();
    private Context context;
    private String appId;
    private boolean playable;
    // the ad playing
    private Dialog dialog;
    private TextView video;
    private int watchedSeconds;
    private boolean clicked;
    private boolean paused;
    private final Runnable tick = () -> {
        watchedSeconds++;
        showVideo();
    };

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, String appId) {
        this.context = context;
        if (!appId.equals(this.appId) || !playable) {
            this.appId = appId;
            playable = false;
            handler.post(this::fetchAd);
        }
        return true;
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void removeEventListeners(EventListener... eventListeners) {
        listeners.removeAll(Arrays.asList(eventListeners));
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd() {
        if (!playable || !(context instanceof Activity)) {
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onAdUnavailable("No ad is playable");
            }
            return;
        }
        playable = false;
        watchedSeconds = 0;
        clicked = false;
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(globalAdConfig.isBackButtonImmediatelyEnabled());
        dialog.setOnDismissListener(d -> end());
        video = new TextView(context);
        video.setBackgroundColor(Color.rgb(76, 175, 80));
        video.setTextColor(Color.WHITE);
        video.setGravity(Gravity.CENTER);
        video.setOnClickListener(v -> {
            if (watchedSeconds == VIDEO_SECONDS) {
                clicked = true;
                dialog.dismiss();
            }
        });
        dialog.setContentView(video);
        dialog.show();
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onAdStart();
        }
        showVideo();
    }

    public void onPause() {
        paused = true;
        handler.removeCallbacks(tick);
    }

    public void onResume() {
        if (paused) {
            paused = false;
            if (dialog != null) {
                showVideo();
            }
        }
    }

    private void fetchAd() {
        playable = KNOWN_APP_IDS.contains(appId);
        for (EventListener listener : new ArrayList<>(listeners)) {
            if (playable) {
                listener.onAdPlayableChanged(true);
            } else {
                listener.onAdUnavailable("No ad for app id " + appId);
            }
        }
    }

    private void showVideo() {
        if (watchedSeconds < VIDEO_SECONDS) {
            video.setText(String.valueOf(VIDEO_SECONDS - watchedSeconds));
            handler.postDelayed(tick, 1000);
        } else {
            // End card: the tap installs, back closes.
            video.setText("Download");
            dialog.setCancelable(true);
        }
    }

    private void end() {
        handler.removeCallbacks(tick);
        dialog = null;
        final boolean completed = watchedSeconds == VIDEO_SECONDS;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onVideoView(completed, watchedSeconds * 1000, VIDEO_SECONDS * 1000);
            listener.onAdEnd(completed, clicked);
        }
        handler.post(this::fetchAd);
    }
}
