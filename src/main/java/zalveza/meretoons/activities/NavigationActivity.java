package zalveza.meretoons.activities;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import zalveza.meretoons.R;
import zalveza.meretoons.fragments.BaseFragment;
import zalveza.meretoons.fragments.ComicListFragment;
import zalveza.meretoons.fragments.RedeemFragment;
import zalveza.meretoons.fragments.ShareFragment;

/**
 * The app's navigation: an options menu leading to home, search, profile, redeem, share & earn
 * and terms, and the balance shown under the title.
 */
public class NavigationActivity extends BaseActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_navigation, menu);
        final MenuItem searchItem = menu.findItem(R.id.nav_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                MenuItemCompat.collapseActionView(searchItem);
                showSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_home:
                showHome();
                return true;
            case R.id.nav_profile:
                showEditProfile();
                return true;
            case R.id.nav_redeem:
                showRedeem();
                return true;
            case R.id.nav_share:
                showShare();
                return true;
            case R.id.nav_terms:
                navigateTo(ACTION_TERMS_AND_CONDITIONS);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back to the screen's root fragment.
     */
    protected void showHome() {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected void showSearch(String query) {
        if (!TextUtils.isEmpty(query)) {
            showScreen(ComicListFragment.newInstance(ComicListFragment.TYPE_SEARCH, null, query, query));
        }
    }

    protected void showEditProfile() {
        startActivity(new Intent(this, EditProfileActivity.class));
    }

    protected void showRedeem() {
        showScreen(RedeemFragment.newInstance());
    }

    protected void showShare() {
        showScreen(ShareFragment.newInstance());
    }

    /**
     * Opens a screen over the root, so back always returns to the root.
     */
    private void showScreen(BaseFragment fragment) {
        showHome();
        addFragment(fragment);
    }

    public void setBalance(String balance) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !TextUtils.isEmpty(balance)) {
            actionBar.setSubtitle(getString(R.string.nav_balance, balance));
        }
    }
}
