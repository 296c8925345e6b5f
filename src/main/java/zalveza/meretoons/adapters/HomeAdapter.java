/*
 * Renders a home feed from a JSONArray in which each object flags its own row kind: heading,
 * banner, cross-promotion, native ad or comic. getItemViewType reads those flags and returns a
 * layout id, which onCreateViewHolder inflates and onBindViewHolder uses to choose what to bind.
 * Clickable rows share one listener and carry their JSON object or comic fields as view tags, so
 * the listener can act on them. setData swaps the whole array and notifies the RecyclerView.
 */
package zalveza.meretoons.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privito.sdk.banner.StoryCardNativeAdView;
import com.android.volley.cache.plus.ImageLoader;
import com.android.volley.ui.NetworkImageViewPlus;

import org.json.JSONArray;
import org.json.JSONObject;

import zalveza.meretoons.R;
import zalveza.meretoons.activities.AdBaseActivity;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {


    private ImageLoader imageLoader;
    private JSONArray data;
    private View.OnClickListener onClickListener;
    private Activity activity;

    public HomeAdapter(ImageLoader imageLoader, View.OnClickListener onClickListener, Activity activity) {
        this.activity = activity;
        // Starting with an empty array keeps getItemCount and binding working before setData is
        // called.
        data = new JSONArray();
        this.imageLoader = imageLoader;
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(viewType, parent, false);

        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // optJSONObject yields null for an index that does not hold an object.
        JSONObject jsonObject = data.optJSONObject(position);
        if (holder.viewType == R.layout.item_home_heading) {
            holder.txtHeading.setText(jsonObject.optString("name"));
            // The More button carries the section type, category id and name as keyed tags, and
            // the whole object as its plain tag.
            holder.btnMore.setTag(R.id.sec_type, jsonObject.optString("type"));
            holder.btnMore.setTag(R.id.sec_cat, jsonObject.optString("cat_id"));
            holder.btnMore.setTag(R.id.sec_name, jsonObject.optString("name"));
            holder.btnMore.setOnClickListener(onClickListener);
            holder.btnMore.setTag(jsonObject);
        } else if (holder.viewType == R.layout.item_home_banner) {
            holder.txtBanner.setText(jsonObject.optString("name"));
            holder.icoBanner.setDefaultImageResId(-1);
            holder.icoBanner.setImageUrl(jsonObject.optString("icon"), imageLoader);
            // A banner is clickable only when its "data" field is non-blank; otherwise clicks are
            // turned off.
            if (jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("data").trim())) {
                holder.view.setOnClickListener(onClickListener);
                holder.view.setTag(jsonObject);
            } else {
                holder.view.setClickable(false);
            }
        } else if (holder.viewType == R.layout.item_home_comic_banner_ad_cross_promo) {
            // cross-promotion items are not bound
        } else if (holder.viewType == R.layout.item_home_comic_banner_ad) {
            ((AdBaseActivity) activity).addPrivitoNativeAd(holder.itemView, StoryCardNativeAdView.BUILDER);
        } else if (holder.viewType == R.layout.item_home_comic) {
            // Comic rows use the upper-case keys TITLE, URL and CONTENT_ID, unlike the lower-case
            // keys of headings and banners.
            holder.txtComicName.setText(jsonObject.optString("TITLE"));
            holder.imgComic.setImageUrl(jsonObject.optString("URL"), imageLoader);
            holder.itemView.setTag(R.id.comic_id, jsonObject.optString("CONTENT_ID"));
            holder.itemView.setTag(R.id.comic_name, jsonObject.optString("TITLE"));
            holder.itemView.setOnClickListener(onClickListener);
        }
    }


    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        } else {
            return data.length();
        }
    }

    public void setData(JSONArray data) {
        // The previous count is read before the swap so that an empty adapter can animate the new
        // rows in as an insertion; a non-empty one is fully refreshed.
        int oldCount = getItemCount();
        this.data = data;
        if (oldCount == 0) {
            notifyItemRangeInserted(0, data.length());
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * @return the item view type
     */
    @Override
    public int getItemViewType(int position) {
        JSONObject jsonObject = data.optJSONObject(position);
        // Flags are checked in order, so an object flagged both isHeading and isBannerAd becomes a
        // heading. Among headings, a type of "banner" in any case, such as
        // {"isHeading":true,"type":"Banner"}, selects the banner layout. An object with none of
        // the flags is a comic.
        if (jsonObject.optBoolean("isHeading")) {
            if (jsonObject.optString("type").equalsIgnoreCase("banner")) {
                return R.layout.item_home_banner;
            } else {
                return R.layout.item_home_heading;
            }
        } else if (jsonObject.optBoolean("isCrossPromotion")) {
            return R.layout.item_home_comic_banner_ad_cross_promo;
        } else if (jsonObject.optBoolean("isBannerAd")) {
            return R.layout.item_home_comic_banner_ad;
        } else {
            return R.layout.item_home_comic;
        }
    }

    /**
     * One holder class serves every row kind; lookups for ids absent from a given layout stay
     * null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtComicName;
        TextView txtHeading;
        View view;
        TextView txtBanner;
        NetworkImageViewPlus icoBanner;
        TextView btnMore;
        NetworkImageViewPlus imgComic;
        View adView;
        int viewType;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            view = itemView;
            this.viewType = viewType;
            txtComicName = (TextView) itemView.findViewById(R.id.txtComicName);
            txtHeading = (TextView) itemView.findViewById(R.id.txtHeading);
            txtBanner = (TextView) itemView.findViewById(R.id.txtBanner);
            icoBanner = (NetworkImageViewPlus) itemView.findViewById(R.id.icoBanner);
            btnMore = (TextView) itemView.findViewById(R.id.btnMore);
            imgComic = (NetworkImageViewPlus) itemView.findViewById(R.id.imgComic);
            adView = itemView.findViewById(R.id.banner_layout);
        }
    }


}
