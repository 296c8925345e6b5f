/*
 * Shows EditProfileFragment inside the login layout and turns on the action bar's up arrow;
 * replaceFragment is inherited from BaseActivity.
 */
package zalveza.meretoons.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import zalveza.meretoons.R;
import zalveza.meretoons.fragments.EditProfileFragment;

public class EditProfileActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupActionBar();
        replaceFragment(EditProfileFragment.newInstance());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        // The version check keeps older platforms away from the action bar call, and a missing
        // action bar is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }
}
