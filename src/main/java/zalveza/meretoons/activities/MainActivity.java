package zalveza.meretoons.activities;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import zalveza.meretoons.R;
import zalveza.meretoons.fragments.HomeFragment;

/**
 * Home screen with the navigation. Handles zalveza:// links, from its own intent or passed on by
 * other screens.
 */
public class MainActivity extends NavigationActivity {
    private static final String LINK_SCHEME = "zalveza";

    private boolean exitAdShown;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            addFragment(HomeFragment.newInstance());
            handleDeepLink(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleDeepLink(intent);
    }

    /**
     * A VIEW link with the app's scheme opens the screen its last path segment names, e.g.
     * zalveza://www.meretoons.com/redeem or .../search?q=QUERY; any other link goes to the app that
     * views it.
     */
    public void handleDeepLink(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        if (LINK_SCHEME.equalsIgnoreCase(uri.getScheme())) {
            String screen = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().toLowerCase();
            switch (screen) {
                case "search":
                    showSearch(uri.getQueryParameter("q"));
                    break;
                case "profile":
                    showEditProfile();
                    break;
                case "redeem":
                    showRedeem();
                    break;
                case "share":
                    showShare();
                    break;
                case "terms":
                    navigateTo(ACTION_TERMS_AND_CONDITIONS);
                    break;
                default:
                    showHome();
                    break;
            }
        } else {
            Intent view = new Intent(Intent.ACTION_VIEW, uri);
            ResolveInfo handler = getPackageManager().resolveActivity(view, 0);
            // Never back to this app, which would hand the link on again.
            if (handler != null && !getPackageName().equals(handler.activityInfo.packageName)) {
                startActivity(view);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the exit interstitial: leave.
        if (exitAdShown) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !exitAdShown
                && BaseAdConfig.getInstance().isExitInterstitialEnabled && isInterstitialAdReady()) {
            exitAdShown = true;
            showInterstitialAd();
        } else {
            super.onBackPressed();
        }
    }
}
