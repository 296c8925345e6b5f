package zalveza.meretoons.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.ui.NetworkImageViewPlus;
import com.ralrotix.networklib.ImageRequestManager;

/**
 * One page of a comic: its image, loaded from the page URL through the app's ImageLoader.
 */
public class ComicPageFragment extends Fragment {
    private static final String ARG_URL = "url";

    public static ComicPageFragment newInstance(String url) {
        ComicPageFragment fragment = new ComicPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    private String getUrl() {
        return getArguments() == null ? null : getArguments().getString(ARG_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NetworkImageViewPlus page = new NetworkImageViewPlus(getActivity());
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.setImageUrl(getUrl(), ImageRequestManager.getInstance(getActivity()).getImageLoader());
        return page;
    }
}
