/*
 * Shows one comic as a ViewPager of pages, loading its details by content id through a POST.
 * bindView builds the adapter at a start page, records the ids of the neighbouring comics, and
 * creates a SavePageTask that reports reading progress. Progress is saved when the last page is
 * shown, when enough new pages have been read since the last save, and on every pause. Swiping
 * past either end, or pressing prev/next at an edge, asks the hosting ViewComicActivity to open
 * the neighbouring comic.
 */
package zalveza.meretoons.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.nineoldandroids.animation.Animator;

import org.json.JSONArray;
import org.json.JSONObject;

import zalveza.meretoons.R;
import zalveza.meretoons.activities.AdBaseActivity;
import zalveza.meretoons.activities.ViewComicActivity;
import zalveza.meretoons.adapters.ViewComicPagerAdapter;
import zalveza.meretoons.utils.MTPreferences;
import zalveza.meretoons.utils.NineOldAnimatorListener;

import static com.nineoldandroids.view.ViewPropertyAnimator.animate;

public class ViewComicFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Marks the detail request in onResponse; a response with any other identifier is shown as an
     * error.
     */
    private static final int ID_COMIC_DETAIL = 2000;
    private static final String ARG_COMIC_ID = "id", ARG_COMIC_NAME = "name", ARG_REFERRER_ID = "referrerId";
    private String name, id, referrerId;
    private ViewPager viewPager;
    private TextView txtCount;
    private ViewComicPagerAdapter viewComicPagerAdapter;
    /**
     * "-1" means there is no neighbour, and openComic ignores it.
     */
    private String nextComicId, previousComicId;
    /**
     * The page counters are 1-based. previousPage holds a 0-based pager position, and -1 means the
     * pager is not resting on a known page.
     */
    private int minNewPageRead, savedMaxPageRead, maxPageRead, previousPage = -1;
    /**
     * Stays null until bindView runs, so onResume and onPause before the details arrive skip
     * timing and saving.
     */
    private SavePageTask mSavePageTask;

    public static ViewComicFragment newInstance(String name, String id, String referrerId) {
        ViewComicFragment fragment = new ViewComicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COMIC_ID, id);
        args.putString(ARG_COMIC_NAME, name);
        args.putString(ARG_REFERRER_ID, referrerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            name = getArguments().getString(ARG_COMIC_NAME);
            id = getArguments().getString(ARG_COMIC_ID);
            referrerId = getArguments().getString(ARG_REFERRER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_comic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        viewPager = view.findViewById(R.id.vpViewComic);
        txtCount = view.findViewById(R.id.txtPageCount);
        view.findViewById(R.id.btnPrev).setOnClickListener(this);
        view.findViewById(R.id.btnNext).setOnClickListener(this);
        view.findViewById(R.id.btnShareComic).setOnClickListener(this);

        doNetworkRequest();
    }

    private void doNetworkRequest() {
        showLoader();
        JSONObject jsonObject = new JSONObject();
        String tokenId = MTPreferences.getTokenId(getContext());
        try {
            jsonObject.put("TokenId", tokenId);
            jsonObject.put("content_id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getNetworkManager(getContext()).jsonRequest(ID_COMIC_DETAIL, "https://comics.example/app/webroot/jsonapi/listofcontentPart2.php", false, this, this, null, Request.Method.POST, jsonObject);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSavePageTask != null) {
            mSavePageTask.setStartTime();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause sends a save with the current page, whether or not the save thresholds in
        // updatePage were met.
        doSavePageNetworkRequest();
    }

    private void doSavePageNetworkRequest() {
        if (mSavePageTask != null && viewPager != null) {
            // Pager items are 0-based, while the task receives a 1-based page number.
            int currentPage = viewPager.getCurrentItem() + 1;
            mSavePageTask.setCurrentPage(currentPage);
            mSavePageTask.doSave();
        }
    }

    @Override
    public void onResponse(JSONObject response, Request request) {
        super.onResponse(response, request);
        hideLoader();
        if (request.getIdentifier() == ID_COMIC_DETAIL) {
            JSONArray comicArray = response.optJSONArray("CONTENTDETAILS");
            // A missing or empty array leaves the pager unbound, the buttons inert and no save
            // task.
            if (comicArray != null && comicArray.length() > 0) {
                JSONObject comic = comicArray.optJSONObject(0);
                bindView(comic);
            }
        } else {
            if (getActivity() != null) {
                showError(response);
            }
        }
    }

    private void bindView(JSONObject comic) {
        int start = comic.optInt("START", 1);

        nextComicId = comic.optString("nextComicId", "-1");
        previousComicId = comic.optString("previousComicId", "-1");

        // When START is 1 or missing, the page stored under this comic id in the "comics"
        // preferences is used instead, defaulting to 1.
        if (start == 1) {
            SharedPreferences sharedPrefComics = getContext().getSharedPreferences("comics", Context.MODE_PRIVATE);
            start = sharedPrefComics.getInt(id, 1);
        }

        // Both counters start at the resume page, so the count of new pages begins at zero.
        savedMaxPageRead = maxPageRead = start;
        int totalPage = comic.optInt("TOTAL_PAGE");
        minNewPageRead = comic.optInt("minNewPageRead", 10);
        viewComicPagerAdapter = new ViewComicPagerAdapter(getChildFragmentManager(),
                comic.optString("URL"),
                start,
                comic.optInt("END"),
                totalPage);
        viewPager.setOnPageChangeListener(this);

        viewPager.setAdapter(viewComicPagerAdapter);
        // Converts the 1-based start page to the pager's 0-based position.
        viewPager.setCurrentItem(start - 1);

        if (getActivity() instanceof AdBaseActivity) {
            ((AdBaseActivity) getActivity()).setupInterleave(totalPage);
        }

        // updatePage runs here before mSavePageTask is created, so even when start equals
        // totalPage this first call cannot send a save.
        updatePage(start, totalPage);

        mSavePageTask = new SavePageTask(this, id, totalPage, name, referrerId);
        mSavePageTask.setStartTime();
    }


    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d("onPageScrolled", "onPageScrolled() called with: position = [" + position + "], positionOffset = [" + positionOffset + "], positionOffsetPixels = [" + positionOffsetPixels + "]");
        // A rest with no offset records the position on first arrival. A second rest at the same
        // position with no movement in between opens the previous comic at position 0 or the next
        // comic at the last position. For example, arriving at index 9 of 10 sets previousPage to
        // 9, and a later rest at 9 opens nextComicId.
        if (positionOffset == 0 && positionOffsetPixels == 0) {
            if (previousPage != position) {
                previousPage = position;
            } else {
                int total = viewComicPagerAdapter.getCount();
                if (position == 0) {
                    openComic(previousComicId);
                } else if (position == total - 1) {
                    openComic(nextComicId);
                }
            }
        } else {
            // Between two pages: the next rest is an arrival, not a swipe past the end.
            previousPage = -1;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The selected position is 0-based, so it is shifted to a 1-based page.
        updatePage(position + 1, viewComicPagerAdapter.getCount());
    }

    /**
     * maxPageRead only grows, so going back never triggers a count-based save. With
     * savedMaxPageRead 3 and minNewPageRead 10, reaching page 13 gives 13 - 3 = 10, which saves
     * and sets savedMaxPageRead to 13. Reaching the last page always saves.
     */
    private void updatePage(int current, int total) {
        if (current > maxPageRead) {
            maxPageRead = current;
        }
        if (current == total || maxPageRead - savedMaxPageRead >= minNewPageRead) {
            savedMaxPageRead = maxPageRead;

            doSavePageNetworkRequest();
        }
        txtCount.setText(current + "/" + total);

        if (getActivity() instanceof AdBaseActivity) {
            ((AdBaseActivity) getActivity()).showAdInComic(current);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        // The buttons do nothing until the detail response has created the adapter.
        if (viewComicPagerAdapter != null) {
            int total = viewComicPagerAdapter.getCount();
            int current = viewPager.getCurrentItem();
            switch (view.getId()) {
                case R.id.btnPrev:
                    // At the first or last page, the button moves to the neighbouring comic
                    // instead of within the pager.
                    if (current != 0) {
                        viewPager.setCurrentItem(current - 1, true);
                    } else {
                        openComic(previousComicId);
                    }
                    break;
                case R.id.btnNext:
                    if (current != total - 1) {
                        viewPager.setCurrentItem(current + 1, true);
                    } else {
                        openComic(nextComicId);
                    }
                    break;
                case R.id.btnShareComic:
                    String subject = "Read " + name + " on Meretoons";
                    // The referral code is read fresh from preferences, so a code updated
                    // elsewhere is used.
                    String URL = "http://comics.example/app/webroot/jsonapi/ShareComics.php?cat_id=" + id + "&refferId=" + MTPreferences.getKeyReferralCode(getContext());
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, subject);
                    i.putExtra(Intent.EXTRA_TEXT, subject + " " + URL);
                    startActivity(Intent.createChooser(i, "Share Comic"));
                    break;
            }
        }
    }

    private void openComic(String comicId) {
        // null, empty and "-1" are all treated as no comic to open.
        if (!TextUtils.isEmpty(comicId) && !comicId.equalsIgnoreCase("-1")) {
            ((ViewComicActivity) getActivity()).openComic(comicId);
        }
    }

    public void showBalance(String currency, String balance, String balanceMsg) {
        TextView textView = getView().findViewById(R.id.tv_comic_balance);
        textView.setText(balanceMsg);
        final View view = (View) textView.getParent();
        // The duration is set on the view's animator before the fade-in is configured and started.
        animate(view).setDuration(5000);
        animate(view).alpha(1).setListener(new NineOldAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the listener before fading out stops the end of the fade-out from
                // starting another fade cycle.
                animate(view).setListener(null).alpha(0).start();
            }
        }).start();
    }
}
