package zalveza.meretoons.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.Arrays;

import zalveza.meretoons.R;
import zalveza.meretoons.fragments.BaseFragment;
import zalveza.meretoons.utils.WebConstants;

/**
 * Base of every screen: fragment container handling, loader, permissions with an explanation,
 * and the app-wide foreground state.
 */
public class BaseActivity extends AdBaseActivity {
    public static final String ACTION_TERMS_AND_CONDITIONS = "action.TERMS_AND_CONDITIONS";

    private static int sResumedCount;
    private static String sAppRef;
    private ProgressBar loader;

    /**
     * True while an activity of the app is resumed.
     */
    public static boolean isForeground() {
        return sResumedCount > 0;
    }

    /**
     * The app that opened this app with a link (its package), or null.
     */
    public static String getAppRef() {
        return sAppRef;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Another app opening a link here is the app reference; links passed on inside the app
        // name this app as referrer and keep the earlier value.
        Uri referrer = getReferrer();
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && referrer != null
                && referrer.getHost() != null && !referrer.getHost().equals(getPackageName())) {
            sAppRef = referrer.getHost();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment top = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (top instanceof BaseFragment) {
                    setPageTitle(((BaseFragment) top).getTitle());
                }
            }
        });
        // A fragment that addFragment or replaceFragment puts on the container names the screen
        // once it has read its arguments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment fragment, Bundle savedInstanceState) {
                if (fragment instanceof BaseFragment && fragment.getId() == R.id.fragment_container) {
                    setPageTitle(((BaseFragment) fragment).getTitle());
                }
            }
        }, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sResumedCount++;
    }

    @Override
    protected void onPause() {
        sResumedCount--;
        super.onPause();
    }

    public void showLoader() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (content == null) return;
        if (loader == null) {
            loader = new ProgressBar(this);
            loader.setClickable(true);
        }
        if (loader.getParent() == null) {
            content.addView(loader, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loader.bringToFront();
        loader.setVisibility(View.VISIBLE);
    }

    public void hideLoader() {
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
    }

    public void log(String msg) {
        Log.d(WebConstants.TAG, "" + msg);
    }

    public void log(String msg, Throwable error) {
        Log.e(WebConstants.TAG, "" + msg, error);
    }

    /**
     * Adds the fragment onto the fragment container. The first fragment becomes the screen's root;
     * later ones hide the current one and go on the back stack under their stack name.
     */
    public void addFragment(BaseFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.executePendingTransactions();
        Fragment current = fm.findFragmentById(R.id.fragment_container);
        FragmentTransaction transaction = fm.beginTransaction()
                .add(R.id.fragment_container, fragment, fragment.getStackName());
        if (current != null) {
            transaction.hide(current).addToBackStack(fragment.getStackName());
        }
        transaction.commit();
    }

    public void replaceFragment(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getStackName())
                .commit();
    }

    /**
     * Shows the fragment as a dialog.
     */
    public void showFragment(BaseFragment fragment) {
        fragment.show(getSupportFragmentManager(), fragment.getStackName());
    }

    public boolean isPermitted(@NonNull String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean isPermitted(@NonNull String[] permissions, int[] grantResults) {
        if (grantResults == null || grantResults.length == 0 || grantResults.length != permissions.length) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Explains with msg, then asks the system. A refusal of the explanation reports every
     * permission as denied, so the result always reaches onRequestPermissionsResult.
     */
    public void requestPermissions(final int requestCode, @NonNull final String[] permissions, String msg) {
        showMessageOKCancel(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);
                } else {
                    int[] denied = new int[permissions.length];
                    Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
                    onRequestPermissionsResult(requestCode, permissions, denied);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A request made here on a fragment's behalf (not a fragment's own, whose code carries its
        // index) is answered to the fragments as well.
        if ((requestCode >> 16) == 0 && getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    public void showMessageOKCancel(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setCancelable(false)
                .create()
                .show();
    }

    public void navigateTo(String action) {
        if (ACTION_TERMS_AND_CONDITIONS.equals(action)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebConstants.TC_URL)));
            } catch (ActivityNotFoundException e) {
                log(e.getMessage(), e);
            }
        } else {
            log("navigateTo: unknown action " + action);
        }
    }

    public void setPageTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
