/*
 * A vertical LinearLayout that fetches a list of banner images from a remote endpoint and stacks
 * each one as a tappable image. The ad count and publisher id come from XML attributes or from the
 * setters. init reads the attributes and calls requestBannersRest, whose JSON reply arrives in
 * onResponse. onResponse parses the banners with Gson and rebuilds the children through
 * setBannerViews. The setters start no fetch, so requestBannersRest must be called after them.
 */
package zalveza.meretoons.promotion;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.cache.plus.ImageLoader;
import com.android.volley.error.VolleyError;
import com.android.volley.ui.NetworkImageViewPlus;
import com.ralrotix.networklib.ImageRequestManager;
import com.ralrotix.networklib.NetworkManager;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import zalveza.meretoons.R;
import zalveza.meretoons.utils.CommonUtils;

public class BannersLayout extends LinearLayout implements Response.ErrorListener, Response.Listener<JSONObject> {
    public static final int DEF_VERTICAL_SPACING_DP = 10;
    public static final int DEF_BANNER_HEIGHT_DP = 65;
    /**
     * Both placeholders take the decimal ad count and publisher id, so adCount 3 and pubId 42 give
     * a query of adCount=3&pubId=42.
     */
    private static final String BANNER_URL = "http://ads.banner-host.example/crosspromotion/getOffer.php?adCount=%s&pubId=%s";

    private Context context;
    /**
     * -1 marks a value not yet configured, and requestBannersRest refuses to fetch while either
     * value is negative.
     */
    private int adCount = -1;
    private int pubId = -1;
    private Banner[] banners;
    private AttributeSet attrs;

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public int getPubId() {
        return pubId;
    }

    public void setPubId(int pubId) {
        this.pubId = pubId;
    }

    public BannersLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BannersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    public BannersLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannersLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        // Skipped in the layout editor preview and when the layout is built in code without
        // attributes, so only inflation from XML fetches automatically.
        if(!isInEditMode() && attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.BannersLayout);

            adCount = typedArray.getInteger(R.styleable.BannersLayout_adCount, -1);
            pubId = typedArray.getInteger(R.styleable.BannersLayout_pubId, -1);
            typedArray.recycle();

            requestBannersRest();
        }
    }

    public void requestBannersRest() {
        // Zero is accepted for both values; only the -1 default or another negative number blocks
        // the request.
        if(!isInEditMode() && adCount >= 0 && pubId >= 0) {
            NetworkManager networkManager = NetworkManager.newInstance(context);
            String url = String.format(BANNER_URL, adCount, pubId);
            networkManager.jsonRequest(9000, url, false, this, this, null, Request.Method.GET, null);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if(volleyError != null) {
            volleyError.printStackTrace();
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject, Request request) {
        // Expects success true with data.banners as an array; any other shape, including success
        // false, leaves the current banner views untouched.
        if(jsonObject.has("success") && jsonObject.has("data")) {
            try {
                if(jsonObject.getBoolean("success")) {
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    if(dataJsonObject.has("banners")) {
                        JSONArray bannerJsonArray = dataJsonObject.getJSONArray("banners");
                        String bannersJsonString = bannerJsonArray.toString();
                        // Gson maps each array element to a Banner; a parse failure throws into
                        // the catch below, so the old views stay.
                        this.banners = new Gson().fromJson(bannersJsonString, Banner[].class);
                        setBannerViews();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setBannerViews() {
        // A null or empty list keeps the existing children instead of clearing the layout.
        if(banners != null && banners.length > 0) {
            removeAllViews();

            Context context = getContext();
            ImageRequestManager imageRequestManager = ImageRequestManager.getInstance(context);
            ImageLoader imageLoader = imageRequestManager.getImageLoader();
            for(int i = 0; i < banners.length; i++) {
                Banner banner = banners[i];
                NetworkImageViewPlus imageView = new NetworkImageViewPlus(context);
                imageView.setOnClickListener(new BannerClickListener(context, banner));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageUrl(banner.getImageUrl(), imageLoader);
                // Each banner fills the width at a fixed 65 dp height, and FIT_XY stretches the
                // image to that box. Three banners therefore take 3 × 65 + 2 × 10 = 215 dp, gaps
                // included.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(DEF_BANNER_HEIGHT_DP, context));
                // Only banners after the first get the 10 dp top margin, so there is no gap above
                // the top banner.
                if(i != 0) {
                    lp.topMargin = CommonUtils.dpToPx(DEF_VERTICAL_SPACING_DP, context);
                }
                addView(imageView, lp);
            }
            invalidate();
        }
    }
}
