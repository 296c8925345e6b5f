package com.privito.sdk.mediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class H3ScratchTest {
    @Test
    public void probe() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("DBG decor wv=" + activity.getWindow().getDecorView().getWindowVisibility());
        TextView v = new TextView(activity);
        activity.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        System.out.println("DBG before idle wv=" + v.getWindowVisibility() + " t=" + SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DBG idle wv=" + v.getWindowVisibility() + " t=" + SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        System.out.println("DBG idleFor wv=" + v.getWindowVisibility() + " t=" + SystemClock.uptimeMillis());
        for (int i = 0; i < 5; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("DBG later wv=" + v.getWindowVisibility() + " t=" + SystemClock.uptimeMillis());
    }
}
