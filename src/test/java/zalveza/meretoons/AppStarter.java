/*
 * Launches one app component under Robolectric from system properties, then narrates what follows.
 * start grants permissions, optionally logs in, and builds the intent; it then either starts a
 * service or builds an activity through show. follow idles the main looper and turns each activity
 * start it observes into a new controller through show, so current always holds the screen opened
 * last. report then prints the notifications and current's visible texts and draws that screen to
 * a PNG. The order matters because report reads what show left in current.
 */
package zalveza.meretoons;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

import zalveza.meretoons.testsupport.TestServer;
import zalveza.meretoons.utils.MTPreferences;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test suite: its name matches no test pattern).
 * Starts an activity or a service of the app as Android would, with the stand-in servers of
 * stubs/server running, follows the screens it opens, then prints the screen it ends on with its
 * texts and saves a PNG of it. Settings (all optional, given as -D to Maven):
 * start (activity or service class, default the launcher SplashActivity), action, data, extras
 * (key=value,key=value), login (a phone number to log in with first), grant (true by default: the
 * manifest's permissions are granted, as at install before Android 6), seconds (how long to
 * follow, default 20), png (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStarter {

    /**
     * Controller of the screen opened last; it stays null when a service was started and no
     * activity followed.
     */
    private ActivityController<? extends Activity> current;

    @Test
    public void start() throws Exception {
        TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Any value other than "true", in any letter case, turns granting off.
        if (Boolean.parseBoolean(System.getProperty("grant", "true"))) {
            String[] permissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        String login = System.getProperty("login");
        if (login != null && !login.isEmpty()) {
            // The token is stored before launch, so the first screen already finds a logged-in
            // user.
            MTPreferences.setTokenId(context, TestServer.login(login));
        }
        // An unknown class name throws ClassNotFoundException and ends the run before anything is
        // launched.
        Class<?> cls = Class.forName(System.getProperty("start", "zalveza.meretoons.activities.SplashActivity"));
        Intent intent = new Intent(context, cls);
        if (System.getProperty("action") != null) {
            intent.setAction(System.getProperty("action"));
        }
        if (System.getProperty("data") != null) {
            intent.setData(Uri.parse(System.getProperty("data")));
        }
        String extras = System.getProperty("extras", "");
        // Each pair is split at its first '=', so "a=1,b=x=y" gives a="1" and b="x=y", both as
        // strings. Pairs with no '=', or with '=' in first place, are skipped, and the empty
        // default produces a single empty pair that is skipped too.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        if (Service.class.isAssignableFrom(cls)) {
            System.out.println("Service " + cls.getName() + " started with " + intent);
            // Flags 0 and start id 1; current stays null, so only services or activities that the
            // service starts are followed.
            Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
        } else {
            // setup() drives the activity through create, start and resume and makes it visible,
            // as a real launch would.
            show(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup());
        }
        // The default of 20 seconds becomes 20000 ms.
        follow(Long.parseLong(System.getProperty("seconds", "20")) * 1000);
        report(System.getProperty("png", "target/screen.png"));
    }

    private void show(ActivityController<? extends Activity> next) {
        if (current != null) {
            // The previous screen is paused and stopped but not destroyed, as it would be when
            // another activity covers it.
            current.pause().stop();
        }
        current = next;
        System.out.println("Opened " + next.get().getClass().getName());
    }

    /** Runs the main looper, starting each activity the app opens, until it has been quiet for 5 seconds. */
    private void follow(long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        // The loop ends at the time limit or 5 seconds after the last start it saw, whichever
        // comes first; each start resets quietSince.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 5000) {
            shadowOf(Looper.getMainLooper()).idle();
            // Starts made through the application are checked first, then those made by the
            // current activity.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && current != null) {
                next = shadowOf(current.get()).getNextStartedActivity();
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // Started services are only printed, not created, though they still count as activity
            // for the quiet timer.
            if (service != null) {
                System.out.println("Started service " + service.getComponent());
                quietSince = System.currentTimeMillis();
            }
            if (next != null) {
                quietSince = System.currentTimeMillis();
                ComponentName component = next.getComponent();
                // An intent with no component is implicit and is resolved outside the app, so it
                // is only printed.
                if (component == null) {
                    System.out.println("Opens outside the app: " + next);
                } else {
                    try {
                        // The received intent is passed on, so its extras and data reach the new
                        // activity.
                        show(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), next).setup());
                    } catch (ClassNotFoundException e) {
                        System.out.println("Opens " + component.getClassName());
                    }
                }
            }
            // The pause lets background threads, such as network calls, progress between idles.
            Thread.sleep(50);
        }
    }

    private void report(String png) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are printed even when no activity was opened.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        if (current == null) {
            return;
        }
        Activity activity = current.get();
        System.out.println("Ends on " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is still showing is reported instead of the activity behind it.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog shown:");
            root = dialog.getWindow().getDecorView();
        }
        printTexts(root, "  ");
        // createBitmap rejects zero sizes, so a view that was never laid out is drawn as 1 by 1
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png);
    }

    /**
     * Walks the tree depth-first and prints each non-empty TextView on one flat, equally indented
     * list; a view that is not VISIBLE hides its whole subtree.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
