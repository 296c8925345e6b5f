package zalveza.meretoons.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zalveza.meretoons.R;

/**
 * The tour's pages: a picture and a line of text each.
 */
public class TourAdapter extends FragmentPagerAdapter {
    private static final int[] IMAGES = {R.drawable.tour_page_read, R.drawable.tour_page_earn, R.drawable.tour_page_redeem};
    private static final int[] TEXTS = {R.string.tour_text_read, R.string.tour_text_earn, R.string.tour_text_redeem};

    public TourAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TourPageFragment.newInstance(IMAGES[position], TEXTS[position]);
    }

    @Override
    public int getCount() {
        return IMAGES.length;
    }

    public static class TourPageFragment extends Fragment {
        private static final String ARG_IMAGE = "image";
        private static final String ARG_TEXT = "text";

        static TourPageFragment newInstance(int image, int text) {
            TourPageFragment fragment = new TourPageFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_IMAGE, image);
            args.putInt(ARG_TEXT, text);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_tour_page, container, false);
            ((ImageView) view.findViewById(R.id.tour_page_image)).setImageResource(getArguments().getInt(ARG_IMAGE));
            ((TextView) view.findViewById(R.id.tour_page_text)).setText(getArguments().getInt(ARG_TEXT));
            return view;
        }
    }
}
