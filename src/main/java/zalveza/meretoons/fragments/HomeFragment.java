/*
 * Shows the home feed. On view creation it hides the root view, shows a loader and posts the token
 * to the home-data endpoint. The reply reveals the view and fills a RecyclerView through
 * HomeAdapter. The reply's share, update and readingCredits objects take the first three slots,
 * followed by the section list, and filterData flattens that into heading rows, item rows and ad
 * or cross-promotion marker rows. filterData also rebuilds comicList, which onClick passes to
 * ViewComicActivity when a comic is tapped; banner clicks follow their link and "more" buttons
 * open a ComicListFragment for the section.
 */
package zalveza.meretoons.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalveza.meretoons.R;
import zalveza.meretoons.activities.AdBaseActivity;
import zalveza.meretoons.activities.MainActivity;
import zalveza.meretoons.activities.ViewComicActivity;
import zalveza.meretoons.adapters.HomeAdapter;
import zalveza.meretoons.models.Comic;
import zalveza.meretoons.utils.MTPreferences;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Identifier sent with the home-data request; onResponse handles only replies carrying it.
     */
    private static final int ID_HOME_DATA = 2000;
    HomeAdapter homeAdapter;
    /**
     * Comics in the order they appear in the feed; filterData refills it on each reply and every
     * comic tap passes the whole list to the viewer.
     */
    private List<Comic> comicList = new ArrayList<>();

    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeAdapter = new HomeAdapter(getImageRequestManager(getActivity()).getImageLoader(), this, getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view stays hidden until onResponse makes it visible, so the empty list is never
        // shown.
        view.setVisibility(View.GONE);
        RecyclerView rvHome = (RecyclerView) view.findViewById(R.id.rvHome);
        rvHome.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvHome.setAdapter(homeAdapter);
        // Runs each time the view is created, so returning to this fragment fetches the feed
        // again.
        doDataRequest();
    }

    private void doDataRequest() {
        showLoader();
        try {
            JSONObject payload = new JSONObject();
            payload.put("tokenId", MTPreferences.getTokenId(getContext()));

            getNetworkManager(getActivity()).jsonRequest(ID_HOME_DATA, "https://api.example/app/webroot/json/newhomecat_new.php",
                    false, this, this, null, Request.Method.POST, payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(JSONObject response, Request request) {
        super.onResponse(response, request);
        // The view is revealed and the loader hidden before the success check, so a failed reply
        // leaves the view visible with whatever data the adapter already had.
        getView().setVisibility(View.VISIBLE);
        hideLoader();

        if (request.getIdentifier() == ID_HOME_DATA) {
            boolean isSuccess = response.optBoolean("success");
            if (isSuccess) {
                JSONArray dataList = null;

                JSONObject data = response.optJSONObject("data");
                // Sections come from data.list; a missing list still lets the three fixed objects
                // through.
                JSONArray sectionList = data.optJSONArray("list");

                try {
                    dataList = new JSONArray();
                    JSONObject share = data.optJSONObject("share");
                    JSONObject update = data.optJSONObject("update");
                    JSONObject credit = data.optJSONObject("readingCredits");

                    // put at an index past the end pads with nulls, so when share is absent and
                    // update is present, slot 0 is null and update sits at slot 1; filterData
                    // skips the null slots.
                    addTo(dataList, 0, share);
                    addTo(dataList, 1, update);
                    addTo(dataList, 2, credit);

                    // Sections are appended after the fixed slots, keeping the share, update and
                    // credit entries at the top.
                    if (sectionList != null) {
                        for (int x = 0; x < sectionList.length(); x++) {
                            dataList.put(sectionList.get(x));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (dataList != null) {
                    JSONArray modifiedData = filterData(dataList);
                    if (modifiedData != null) {
                        homeAdapter.setData(modifiedData);
                    }
                } else {
                    showMessage(getActivity().getString(R.string.txt_went_wrong));
                }

            }

        }
    }

    /**
     * Skips absent objects so their slot is left empty rather than filled.
     */
    private void addTo(JSONArray dataList, int index, JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            if (dataList != null) {
                dataList.put(index, jsonObject);
            }
        }
    }

    // Flattens the sections into a heading followed by its items, adding an ad slot after every "divider" items
    private JSONArray filterData(JSONArray data) {

        JSONArray modifiedJArray = new JSONArray();
        comicList.clear();
        // The marker spacing comes from the ad config only when native ads are enabled and the
        // position is positive; otherwise every third item is followed by a cross-promotion marker
        // in place of a banner ad marker.
        int divider = 0;
        boolean isCrossPromo = false;
        AdBaseActivity.BaseAdConfig baseAdConfig = AdBaseActivity.BaseAdConfig.getInstance();
        if (baseAdConfig != null && baseAdConfig.isNativeAdEnabled) {
            divider = baseAdConfig.positionNativeAd;
        }
        if (divider <= 0) {
            divider = 3;
            isCrossPromo = true;
        }

        if (data != null) {
            for (int x = 0; x < data.length(); x++) {
                JSONObject section = data.optJSONObject(x);
                if (section != null) {
                    // Each section opens with a heading row carrying its name, type and category
                    // id, which the "more" button later reads back.
                    JSONObject heading = new JSONObject();
                    try {
                        heading.put("isHeading", true);
                        heading.put("name", section.optString("NAME"));
                        heading.put("type", section.optString("type"));
                        heading.put("cat_id", section.optString("cat_id"));
                        modifiedJArray.put(heading);

                        JSONArray itemList = section.optJSONArray("data");
                        if (itemList != null) {
                            for (int y = 0; y < itemList.length(); y++) {
                                // Non-object items still go into the feed, but only objects become
                                // Comic entries, so comicList can be shorter than the number of
                                // item rows.
                                Object values = itemList.opt(y);
                                if (values instanceof JSONObject) {
                                    JSONObject object = (JSONObject) values;
                                    Comic comic = new Comic();
                                    comic.setId(object.optString("CONTENT_ID"));
                                    comic.setName(object.optString("TITLE"));
                                    comicList.add(comic);
                                }
                                modifiedJArray.put(values);


                                // The count restarts for each section; with a spacing of 3, a
                                // section of 7 items gives items 1 to 3, a marker, items 4 to 6, a
                                // marker, then item 7.
                                if (((y + 1) % divider) == 0) {
                                    if (isCrossPromo) {
                                        JSONObject crossPromJObj = new JSONObject();
                                        crossPromJObj.put("isCrossPromotion", true);
                                        modifiedJArray.put(crossPromJObj);
                                    } else {
                                        JSONObject bannerJobj = new JSONObject();
                                        bannerJobj.put("isBannerAd", true);
                                        modifiedJArray.put(bannerJobj);
                                    }
                                }
                            }
                        } else {
                            // Sections without an item array keep their data and icon text on the
                            // heading; the heading is already in the array, and the array holds
                            // the same object, so these keys still appear there.
                            heading.put("data", section.optString("data"));
                            heading.put("icon", section.optString("icon"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return modifiedJArray;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = getActivity();

        switch (view.getId()) {
            case R.id.cardBanner:
                // The banner's tag is expected to be a JSONObject whose "data" field holds the
                // link.
                Object crossPromoObject = view.getTag();
                if (crossPromoObject instanceof JSONObject) {
                    JSONObject crossPromoObj = (JSONObject) crossPromoObject;
                    String crossPromoURL = crossPromoObj.optString("data");
                    if (!TextUtils.isEmpty(crossPromoURL)) {
                        Intent promIntent = new Intent();
                        Uri uri = Uri.parse(crossPromoURL);
                        promIntent.setData(uri);
                        String scheme = uri.getScheme();
                        // Links using the "zalveza" scheme are handed to MainActivity's deep-link
                        // handling instead of being launched.
                        if (scheme.equalsIgnoreCase("zalveza")) {
                            promIntent.setAction(Intent.ACTION_VIEW);
                            ((MainActivity) activity).handleDeepLink(promIntent);
                        } else {
                            promIntent.setAction(Intent.ACTION_VIEW);
                            // Other links start only when some activity can handle them, so an
                            // unknown link does nothing.
                            if (activity.getPackageManager().resolveActivity(promIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                try {
                                    startActivity(promIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.itemCard:
                // The tapped card carries the comic's name and id as tags.
                String comicName = (String) view.getTag(R.id.comic_name);
                String comicId = (String) view.getTag(R.id.comic_id);

                Intent intent = new Intent(activity, ViewComicActivity.class);
                intent.putExtras(ViewComicActivity.getParams(comicId, comicName, comicList.toArray(new Comic[comicList.size()])));
                startActivity(intent);

                break;
            case R.id.btnMore:
                String type = (String) view.getTag(R.id.sec_type);
                String catId = (String) view.getTag(R.id.sec_cat);
                String catName = (String) view.getTag(R.id.sec_name);

                // The section type is mapped to a list type; a type with no mapping is passed on
                // as an empty string.
                ComicListFragment comicListFragment = ComicListFragment.newInstance(secTypeToListType(type), catId, catName, null);
                addFragment(comicListFragment);

                break;
            default:
                break;
        }
    }

    /**
     * Maps "populer", "new" and "cat" to the popular, arrival and category list types; any other
     * value gives an empty string.
     */
    private String secTypeToListType(String type) {
        String secType = "";
        switch (type) {
            case "populer":
                secType = ComicListFragment.TYPE_POPULAR;
                break;
            case "new":
                secType = ComicListFragment.TYPE_ARRIVAL;
                break;
            case "cat":
                secType = ComicListFragment.TYPE_CATEGORY;
                break;
            default:
                break;
        }
        return secType;
    }
}
