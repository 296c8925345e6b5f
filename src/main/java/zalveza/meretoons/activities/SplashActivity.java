/*
 * Shows the splash logo, subscribes the device to messaging topics once, asks for phone-state
 * permission, and then runs an upgrade check before handing off to the login or main screen.
 * Control passes from onCreate or onRequestPermissionsResult into checkForUpgrade. The checker
 * calls back onUpgrade, which either launches straight away or loads upgrade details that return
 * through onUpgradeLoaded. Two fields carry work across pauses: canLaunchMain remembers a launch
 * requested outside the foreground, and upgradeInfo remembers loaded upgrade details. onPostResume
 * replays whichever of the two is set, and startMainActivity forwards any deep link from the
 * launching intent to the next screen.
 */
package zalveza.meretoons.activities;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.ralrotix.networklib.NetworkManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import zalveza.meretoons.R;
import zalveza.meretoons.fragments.AppUpgradeFragment;
import zalveza.meretoons.services.PromoInstallService;
import zalveza.meretoons.upgrade.UpgradeChecker;
import zalveza.meretoons.upgrade.UpgradeInfo;
import zalveza.meretoons.upgrade.UpgradeListener;
import zalveza.meretoons.upgrade.UpgradeLoader;
import zalveza.meretoons.utils.CommonUtils;
import zalveza.meretoons.utils.EasyPref;
import zalveza.meretoons.utils.MTPreferences;

public class SplashActivity extends BaseActivity implements UpgradeListener {

    public static int splash_timeout = 3000;
    private static long LIST_ANIM_OUT_TIME = 400;
    private static final int REQUEST_CODE_PERMISSION_ACCESS_PHONE_STATE = 101;
    /**
     * Set only when upgrade details arrive while the activity is not in the foreground;
     * onPostResume then shows the upgrade fragment from it.
     */
    private UpgradeInfo upgradeInfo;
    /**
     * Set by startMainActivity when it is called outside the foreground, so the next onPostResume,
     * or any later call, can launch whatever the foreground state.
     */
    private boolean canLaunchMain;
    private UpgradeLoader upgradeLoader;
    private UpgradeChecker upgradeChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        // Fades the logo in over 1000 ms rather than the -1 default that animateToVisible maps to
        // 400 ms.
        animateToVisible(findViewById(R.id.splash_logo), 1000);

        // The preference flag makes the topic subscription happen once per install rather than on
        // every launch.
        if (!EasyPref.IsSubscribedToNewsTopic.getBoolean()) {
            FirebaseMessaging.getInstance().subscribeToTopic("news");
            EasyPref.IsSubscribedToNewsTopic.put(true);
        }

        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Only builds whose versionName ends in "dev" join the dev topic and log a DEBUG
            // analytics event, and again only once because of the flag.
            if (!TextUtils.isEmpty(versionName) && versionName.endsWith("dev") && !EasyPref.IsSubscribedToDevTopic.getBoolean()) {
                FirebaseMessaging.getInstance().subscribeToTopic("dev");
                EasyPref.IsSubscribedToDevTopic.put(true);
                FirebaseAnalytics.getInstance(this).logEvent("DEBUG", new Bundle());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        // Both branches end in checkForUpgrade: directly when the permission is already held, or
        // from onRequestPermissionsResult after the user answers.
        if (!isPermitted(permissions)) {
            requestPermissions(REQUEST_CODE_PERMISSION_ACCESS_PHONE_STATE, permissions, getString(R.string.perm_desc_read_phone_state));
        } else {
            PromoInstallService.start(this);
            checkForUpgrade();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The upgrade check runs whether or not the permission was granted; a denial only skips
        // the promo service and shows a toast.
        boolean permit = isPermitted(permissions, grantResults);
        if (permit) {
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION_ACCESS_PHONE_STATE:
                    PromoInstallService.start(this);
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(this, R.string.perm_msg_denied, Toast.LENGTH_SHORT).show();

        }
        checkForUpgrade();
    }

    private void checkForUpgrade() {
        // The loader shown here is hidden in onUpgradeLoaded.
        showLoader();
        upgradeChecker = new UpgradeChecker(this);
        upgradeChecker.checkForUpgrade(this);
    }

    public void startMainActivity() {
        // Launches only when the activity is in the foreground or a deferred launch is pending;
        // otherwise it just records the request.
        if (isForeground() || canLaunchMain) {
            if (!isFinishing()) {
                String token = MTPreferences.getTokenId(this);
                // An empty token, or the literal "NA" compared ignoring case, counts as logged out
                // and routes to LoginActivity.
                if (TextUtils.isEmpty(token) || token.equalsIgnoreCase("NA")) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    Intent intent = getIntent();
                    // Only a VIEW action is forwarded to login; the link comes from the intent
                    // data, or, when there is none, from the "deep_link" string extra.
                    if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
                        loginIntent.setAction(intent.getAction());
                        Uri data = intent.getData();
                        if (data == null) {
                            String deep_link = intent.getStringExtra("deep_link");
                            if (!TextUtils.isEmpty(deep_link)) {
                                loginIntent.setData(Uri.parse(deep_link));
                            }
                        } else {
                            loginIntent.setData(data);
                        }
                    }
                    startActivity(loginIntent);
                    finish();
                } else {
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    Intent intent = getIntent();
                    String action = intent.getAction();
                    // Unlike the login path, any non-null action here makes the main intent an
                    // ACTION_VIEW. A launcher start with no data and no "deep_link" extra
                    // therefore reaches MainActivity as a VIEW intent without data.
                    if (action != null) {
                        mainIntent.setAction(Intent.ACTION_VIEW);
                        Uri data = intent.getData();
                        if (data == null) {
                            String deep_link = intent.getStringExtra("deep_link");
                            if (!TextUtils.isEmpty(deep_link)) {
                                mainIntent.setData(Uri.parse(deep_link));
                            }
                        } else {
                            mainIntent.setData(data);
                        }
                    }

                    startActivity(mainIntent);
                    finish();
                }
            }
        } else {
            // launch is deferred until the activity is resumed again
            canLaunchMain = true;
        }
    }

    @Override
    public void onUpgrade(UpgradeInfo upgradeInfo, VolleyError error) {
        // Goes straight on when there is no result, when no upgrade is required, or when no
        // upgrade image is named; otherwise it loads the upgrade before deciding.
        if (upgradeInfo == null || !upgradeInfo.isAppUpgradeRequired || TextUtils.isEmpty(upgradeInfo.upgradeImage)) {
            startMainActivity();
        } else {
            upgradeLoader = new UpgradeLoader(upgradeInfo, this);
            upgradeLoader.load(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the network manager to cancel all its requests once the splash is destroyed.
        NetworkManager.newInstance(this).cancelAllRequests();
    }

    @Override
    public void onUpgradeLoaded(UpgradeInfo upgradeInfo) {
        hideLoader();
        // A null result from the loader means there is nothing to show, so the launch continues.
        if (upgradeInfo == null) {
            startMainActivity();
        } else {
            // The fragment is shown only in the foreground; otherwise the info is parked for
            // onPostResume.
            if (isForeground()) {
                showFragment(AppUpgradeFragment.newInstance(upgradeInfo));
            } else {
                this.upgradeInfo = upgradeInfo;
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A parked upgrade takes priority over a deferred launch.
        if (upgradeInfo != null) {
            showFragment(AppUpgradeFragment.newInstance(upgradeInfo));
        } else {
            if (canLaunchMain) {
                startMainActivity();
            }
        }
    }

    @SuppressLint("NewApi")
    public void animateToVisible(final View view, long time) {
        // -1 selects the default duration, LIST_ANIM_OUT_TIME, which is 400 ms.
        if (time == -1) {
            time = LIST_ANIM_OUT_TIME;
        }


        // On older platforms the view is simply made visible, with no animation.
        if (CommonUtils.isNotLowerVersion(Build.VERSION_CODES.HONEYCOMB)) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            Animator[] animators = CommonUtils.getAnimators(view, true);
            for (int i = 0; i < animators.length; i++) {
                Animator anim = animators[i];
                if (i + 1 == animators.length) {
                    anim.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(android.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(android.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(android.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(android.animation.Animator animation) {
                        }
                    });
                }
                // Each animator that is not already running starts with the given duration, and a
                // task posted for the same delay sets the view visible as the animation finishes.
                if (!anim.isRunning()) {
                    anim.setDuration(time).start();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (view != null) {
                                view.setVisibility(View.VISIBLE);
                            }

                        }
                    }, time);
                }
            }
        } else {
            view.setVisibility(View.VISIBLE);

        }

    }

    // Opens this app's store page: the store app first, the web page when no store app answers.
    public void startMarketActivity() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (android.content.ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
}
