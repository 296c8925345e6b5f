// Stand-in for AppLovin's com.applovin.adview.AppLovinInterstitialActivity: the full-screen activity
// an interstitial shows in. It shows the ad's placeholder view (ao) and a close control that
// appears after ao's thresholds: h arms it when the ad shows, i when the user comes back from the
// ad's landing page, and g counts it down. k reports display (once, even across re-creation) and
// hide to the dialog's display listener; a tap on the ad goes to its click listener.
package com.applovin.adview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.impl.adview.ao;
import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppLovinInterstitialActivity extends Activity {
    static final String EXTRA_DIALOG = "com.applovin.adview.dialog";
    private static final String STATE_DISPLAY_REPORTED = "displayReported";
    /** Dialogs whose ad is showing, by the id their intent carries. */
    static final Map<String, AppLovinInterstitialAdDialog> DIALOGS = new HashMap<>();

    /** The close control. */
    TextView H;
    /** The ad on display. */
    AppLovinAdImpl g;
    /** Whether the ad's display has been reported. */
    boolean i;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AppLovinInterstitialAdDialog dialog;
    private ao adView;
    private k displayListener;
    private UUID closeToken;
    private boolean clickedThrough;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = DIALOGS.get(getIntent().getStringExtra(EXTRA_DIALOG));
        if (dialog == null) {
            finish();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        i = savedInstanceState != null && savedInstanceState.getBoolean(STATE_DISPLAY_REPORTED);

        adView = new ao(this, dialog.ad);
        adView.setOnClickListener(v -> onAdClicked());
        H = new TextView(this);
        H.setTextColor(Color.WHITE);
        H.setTextSize(24);
        H.setPadding(32, 16, 32, 16);
        H.setOnClickListener(v -> finish());
        final FrameLayout root = new FrameLayout(this);
        root.addView(adView);
        root.addView(H, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        displayListener = new k(this);
        displayListener.adDisplayed(dialog.ad);
        handler.post(new h(this, adView));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (clickedThrough) {
            clickedThrough = false;
            handler.post(new i(this, adView));
        }
    }

    @Override
    public void onBackPressed() {
        // The ad can't be skipped before its close control shows.
        if (H != null && H.isEnabled()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_DISPLAY_REPORTED, i);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && isFinishing()) {
            displayListener.adHidden(g);
            DIALOGS.values().remove(dialog);
        }
        super.onDestroy();
    }

    private void onAdClicked() {
        if (dialog.clickListener != null) {
            dialog.clickListener.adClicked(g);
        }
        clickedThrough = true;
        AppLovinAdImpl.launchClickTarget(this, g.getClickUrl());
    }

    /** One tick of the close control's countdown (g); a newer schedule's token stops older ticks. */
    static void access$3800(AppLovinInterstitialActivity activity, int secondsLeft, UUID token) {
        if (!token.equals(activity.closeToken)) {
            return;
        }
        if (secondsLeft > 0) {
            if (activity.H.getVisibility() == View.VISIBLE) {
                activity.H.setText(String.valueOf(secondsLeft));
            }
            activity.handler.postDelayed(new g(activity, secondsLeft - 1, token), 1000);
        } else {
            activity.H.setText("\u2715");
            activity.H.setVisibility(View.VISIBLE);
            activity.H.setEnabled(true);
        }
    }

    /** Disables the close control and enables it after delayMillis (h, i), showing the countdown if asked. */
    static void access$3900(AppLovinInterstitialActivity activity, TextView control, boolean countdown, long delayMillis) {
        activity.closeToken = UUID.randomUUID();
        control.setEnabled(false);
        control.setText("");
        control.setVisibility(countdown ? View.VISIBLE : View.INVISIBLE);
        activity.handler.post(new g(activity, (int) ((delayMillis + 999) / 1000), activity.closeToken));
    }

    /** Reports the hide (k). */
    static void access$4000(AppLovinInterstitialActivity activity, AppLovinAd ad) {
        if (activity.dialog.displayListener != null) {
            activity.dialog.displayListener.adHidden(ad);
        }
    }

    /** Reports the display (k), which happens once per shown ad. */
    static void access$4400(AppLovinInterstitialActivity activity, AppLovinAd ad) {
        activity.i = true;
        if (activity.dialog.displayListener != null) {
            activity.dialog.displayListener.adDisplayed(ad);
        }
    }
}
