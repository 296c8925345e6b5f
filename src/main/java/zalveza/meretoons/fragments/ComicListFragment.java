/*
 * Arguments from newInstance are read in onCreate. When the view is created, one GET request is
 * fired for the list type, and the same event goes to AppsFlyer, Firebase and Google Analytics.
 * The response is routed by request id to a parser that turns the JSON array into Comic objects.
 * Null slots for native ads may then be spliced in before the adapter is refreshed. Tapping a card
 * opens ViewComicActivity with the clicked id and name plus the whole comic array without ads.
 */
package zalveza.meretoons.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import zalveza.meretoons.MereToonsApplication;
import zalveza.meretoons.R;
import zalveza.meretoons.activities.AdBaseActivity;
import zalveza.meretoons.activities.BaseActivity;
import zalveza.meretoons.activities.ViewComicActivity;
import zalveza.meretoons.adapters.ComicListAdapter;
import zalveza.meretoons.models.Comic;
import zalveza.meretoons.utils.WebConstants;

/**
 * Shows a list of comics of one type (arrivals, popular, category or search results).
 * Use the {@link ComicListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class ComicListFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_ID = "id";
    private static final String ARG_TYPE = "type";
    private static final String ARG_TITLE = "title";
    private static final String ARG_QUERY = "q";

    private String categoryId;
    private String type;
    private String title;


    /**
     * Each type string is also the event name sent to all three analytics services.
     */
    public static final String TYPE_ARRIVAL = "arrival";
    public static final String TYPE_POPULAR = "popular";
    public static final String TYPE_SEARCH = "search";
    public static final String TYPE_CATEGORY = "category";

    /**
     * Passed as the request identifier, so onResponse knows which JSON array key to read.
     */
    private static final int ID_ARRIVAL = 2000;
    private static final int ID_CATEGORY = 2001;
    private static final int ID_POPULAR = 2002;
    private static final int ID_SEARCH = 2003;
    RecyclerView rvComics;
    ComicListAdapter comicListAdapter;
    private String query;
    /**
     * Holds comics only, without ad slots, taken before any null entries are inserted. The whole
     * array is passed to the viewer on click.
     */
    private Comic[] comics;

    public ComicListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param categoryId nullable if not category type
     * @param type       type of comic list
     * @return A new instance of fragment ComicListFragment.
     */
    public static ComicListFragment newInstance(String type, @Nullable String categoryId, String title, @Nullable String query) {
        // categoryId is only used by the category type and query only by search; both are stored
        // even when null.
        ComicListFragment fragment = new ComicListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID, categoryId);
        args.putString(ARG_TYPE, type);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getString(ARG_ID);
            type = getArguments().getString(ARG_TYPE);
            title = getArguments().getString(ARG_TITLE);
            query = getArguments().getString(ARG_QUERY);
        }
        // The adapter is built in onCreate, before any view exists, with this fragment as its
        // click listener. The host must be a BaseActivity for the title call that follows.
        comicListAdapter = new ComicListAdapter(getActivity());
        comicListAdapter.setOnClickListener(this);
        comicListAdapter.setImageLoader(getImageRequestManager(getActivity()).getImageLoader());
        ((BaseActivity) getActivity()).setPageTitle(title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvComics = (RecyclerView) view.findViewById(R.id.rvComics);
        rvComics.setAdapter(comicListAdapter);
        rvComics.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Runs on each view creation, so a recreated view fetches the list again and logs the
        // event again.
        doContentRequest();
        doTracking();
    }

    private void doTracking() {
        HashMap<String,String> payload = new HashMap<>();
        HashMap<String, Object> appsFlyerMap = new HashMap<>();
        Bundle bundle = new Bundle();

        // type must not be null, since a switch on a null String throws. Arrival and popular send
        // no extra parameters; search adds the query, and category adds its name and id.
        switch (type) {
            case TYPE_ARRIVAL:
            case TYPE_POPULAR:
                break;
            case TYPE_SEARCH:
                payload.put( "searchQuery",query);
                appsFlyerMap.put("searchQuery", query);
                bundle.putString("searchQuery",query);
                break;
            case TYPE_CATEGORY:
                payload.put("categoryName",title);
                payload.put("categoryId",categoryId);
                appsFlyerMap.put("categoryName", title);
                appsFlyerMap.put("categoryId", categoryId);
                bundle.putString("categoryName",title);
                bundle.putString("categoryId",categoryId);
                break;
            default:
                break;
        }

        AppsFlyerLib.getInstance().trackEvent(getContext(), type, appsFlyerMap);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.logEvent(type, bundle);

        MereToonsApplication application = (MereToonsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // The Google Analytics event uses the class simple name as category and the type as
        // action, with the same pairs as the other two services.
        HitBuilders.EventBuilder build = new HitBuilders.EventBuilder()
                .setCategory(getClass().getSimpleName())
                .setAction(type)
                .setAll(payload);

        mTracker.send(build
                .build());
    }

    private void doContentRequest() {
        // The loader is hidden later, in onResponse or in the base onErrorResponse.
        showLoader();
        switch (type) {
            case TYPE_ARRIVAL:
                getNetworkManager(getActivity()).jsonRequest(ID_ARRIVAL, "http://comics.example/app/webroot/json/newarrivalmore1.php", false, this, this, null, Request.Method.GET, null);
                break;
            case TYPE_CATEGORY:
                // The category id and the search query are each formatted into their URL by
                // WebConstants.getUrlWithParams.
                getNetworkManager(getActivity()).jsonRequest(ID_CATEGORY, WebConstants.getUrlWithParams("http://comics.example/app/webroot/json/categorywise1.php?category_id=%s", categoryId), false, this, this, null, Request.Method.GET, null);
                break;
            case TYPE_POPULAR:
                getNetworkManager(getActivity()).jsonRequest(ID_POPULAR, "http://comics.example/app/webroot/json/popularmore1.php", false, this, this, null, Request.Method.GET, null);
                break;
            case TYPE_SEARCH:
                getNetworkManager(getActivity()).jsonRequest(ID_SEARCH, WebConstants.getUrlWithParams("http://comics.example/app/webroot/json/searchresult.php?category_id=%s", query), false, this, this, null, Request.Method.GET, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject, com.android.volley.Request request) {
        super.onResponse(jsonObject, request);
        // A null payload or a detached fragment returns before the loader is hidden or the list is
        // touched.
        if (jsonObject == null || getActivity() == null) {
            return;
        }
        hideLoader();
        List<Comic> arrivalList = null;
        // The request identifier picks the JSON key; for example, ID_SEARCH reads
        // SEARCHRELATEDDATA. A missing key leaves the list null and shows the no-result message,
        // while an empty array gives an empty list instead.
        switch (request.getIdentifier()) {
            case ID_ARRIVAL:
                arrivalList = listFromJson(jsonObject.optJSONArray("ARRIVALS"), TYPE_ARRIVAL);
                break;
            case ID_POPULAR:
                arrivalList = listFromJson(jsonObject.optJSONArray("POPULAR"), TYPE_POPULAR);
                break;
            case ID_CATEGORY:
                arrivalList = listFromJson(jsonObject.optJSONArray("CATEGORYDATA"), TYPE_CATEGORY);
                break;
            case ID_SEARCH:
                arrivalList = listFromJson(jsonObject.optJSONArray("SEARCHRELATEDDATA"), TYPE_SEARCH);
                break;
            default:
                break;
        }
        if (arrivalList != null) {
            // Taken before ads are inserted, so positions in comics count comics only.
            comics = arrivalList.toArray(new Comic[arrivalList.size()]);

            // null entries mark native ad slots in the list
            AdBaseActivity.BaseAdConfig config = AdBaseActivity.BaseAdConfig.getInstance();
            if (config != null && config.isNativeAdEnabled && config.positionNativeAd > 0) {
                int dist = config.positionNativeAd;
                // The bound reads the growing size, so after each insert the next slot is dist
                // comics further on. With dist 3 and 7 comics, a null goes in at 3 (size 8), then
                // at 7 (size 9), and 11 is past the end, leaving an ad after every third comic.
                for (int i = dist; i < arrivalList.size(); i = i + dist + 1) {
                    arrivalList.add(i, null);
                }
            }
            comicListAdapter.setComicList(arrivalList);
            // The new list, ad slots included, replaces any list shown before.
            comicListAdapter.notifyDataSetChanged();
        } else {
            showMessage("No Result Found!");
        }
    }

    /**
     * Arrival and popular entries have their own Comic factories, while category and search
     * results share comicFromResult. An unknown type returns an empty list, not null.
     */
    private List<Comic> listFromJson(JSONArray jsonArray, String type) {
        if (jsonArray == null) return null;
        List<Comic> arrivalList = new ArrayList<>();
        switch (type) {
            case TYPE_ARRIVAL:
                for (int i = 0; i < jsonArray.length(); i++)
                    arrivalList.add(Comic.comicFromArrival(jsonArray.optJSONObject(i)));
                break;
            case TYPE_POPULAR:
                for (int i = 0; i < jsonArray.length(); i++)
                    arrivalList.add(Comic.comicFromPopular(jsonArray.optJSONObject(i)));
                break;
            case TYPE_CATEGORY:
            case TYPE_SEARCH:
                for (int i = 0; i < jsonArray.length(); i++)
                    arrivalList.add(Comic.comicFromResult(jsonArray.optJSONObject(i)));
                break;
            default:
                break;
        }
        return arrivalList;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_comic_list, container, false);
    }


    @Override
    public void onClick(View v) {
        // Only card clicks are handled. The comic id and name come from tags stored on the card
        // view under comic_id and comic_name.
        switch (v.getId()) {
            case R.id.itemCardView:
                String id = (String) v.getTag(R.id.comic_id);
                String name = (String) v.getTag(R.id.comic_name);
                Intent viewComic = new Intent(getActivity(), ViewComicActivity.class);
                viewComic.putExtras(ViewComicActivity.getParams(id,
                        name, comics));
                startActivity(viewComic);
                break;
        }
    }

    @Override
    public String getTitle() {
        // Returns the title argument instead of the base default; it is null when no title was
        // passed.
        return title;
    }
}
