/*
 * Shows onboarding pages in a pager with a dot indicator, plus a get-started button that opens the
 * login screen.
 */
package zalveza.meretoons.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import zalveza.meretoons.R;
import zalveza.meretoons.adapters.TourAdapter;
import zalveza.meretoons.view.CirclePageIndicator;

public class TourActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);


        ViewPager viewPager = (ViewPager) findViewById(R.id.tour_view_pager);
        TourAdapter tourAdapter = new TourAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tourAdapter);

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.tour_page_indicator);
        circlePageIndicator.setViewPager(viewPager);


        findViewById(R.id.tour_get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(TourActivity.this, LoginActivity.class);
                // Clearing the task and starting a new one leaves login as the only screen in the
                // back stack, so back does not return to the tour.
                int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK;
                loginIntent.setFlags(flags);

                Intent intent = getIntent();
                // A VIEW launch passes its action and data on to login so a deep link survives the
                // tour; unlike the splash screen, no "deep_link" extra is consulted.
                if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
                    loginIntent.setAction(intent.getAction());
                    loginIntent.setData(intent.getData());
                }
                startActivity(loginIntent);
                finish();
            }
        });
    }
}
