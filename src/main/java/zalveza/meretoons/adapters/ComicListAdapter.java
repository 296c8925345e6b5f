/*
 * Binds a list of comics to a RecyclerView, where a null entry stands for a native ad slot. The
 * layout resource id doubles as the view type: getItemViewType picks it, onCreateViewHolder
 * inflates it and stores it in the holder, and onBindViewHolder branches on it. The list, click
 * listener and image loader come in through setters and are read at bind time, so they must be set
 * before rows bind.
 */
package zalveza.meretoons.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privito.sdk.banner.FeedCardNativeAdView;
import com.android.volley.cache.plus.ImageLoader;
import com.android.volley.ui.NetworkImageViewPlus;

import java.util.List;

import zalveza.meretoons.R;
import zalveza.meretoons.activities.AdBaseActivity;
import zalveza.meretoons.models.Comic;

public class ComicListAdapter extends RecyclerView.Adapter<ComicListAdapter.ViewHolder> {

    private View.OnClickListener onClickListener;
    private ImageLoader imageLoader;
    private List<Comic> comicList;
    private Activity activity;

    public ComicListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is a layout resource id, so it can be inflated directly.
        View view = inflater.inflate(viewType, parent, false);

        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Comic rows get text, an image and tags; ad rows ask the hosting activity, which must be
        // an AdBaseActivity, to fill the item with a native ad.
        if (holder.viewType == R.layout.item_comic) {
            Context context = holder.itemView.getContext();

            Comic comic = comicList.get(position);

            // Puts the total page count into the txt_n_pages format string.
            String numPage = String.format(context.getString(R.string.txt_n_pages), comic.getTotalPage());
            holder.txtComicPage.setText(numPage);
            holder.txtComicName.setText(comic.getName());
            holder.imgComicPic.setImageUrl(comic.getPicUrl(), imageLoader);

            // The id and name ride on the view as tags so the shared click listener can tell which
            // comic was tapped.
            holder.itemView.setTag(R.id.comic_id, comic.getId());
            holder.itemView.setTag(R.id.comic_name, comic.getName());
            holder.itemView.setOnClickListener(onClickListener);
        } else if (holder.viewType == R.layout.item_comic_banner_ad) {
            ((AdBaseActivity) activity).addPrivitoNativeAd(holder.itemView, FeedCardNativeAdView.BUILDER);
        }
    }

    /**
     * @return the item view type
     */
    @Override
    public int getItemViewType(int position) {
        // A null list entry marks where an ad goes.
        return comicList.get(position) == null ? R.layout.item_comic_banner_ad : R.layout.item_comic;
    }

    @Override
    public int getItemCount() {
        return comicList == null ? 0 : comicList.size();
    }

    public void setComicList(List<Comic> comicList) {
        // Does not notify the adapter; the caller must trigger a refresh after swapping the list.
        this.comicList = comicList;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }


    /**
     * Holds the inflated view and its type; on an ad layout without the comic ids, the view
     * lookups come back null and are not used.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageViewPlus imgComicPic;
        public TextView txtComicName;
        public TextView txtComicPage;
        private View itemView;
        private int viewType;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            this.itemView = itemView;
            this.viewType = viewType;
            imgComicPic = (NetworkImageViewPlus) itemView.findViewById(R.id.imgComic);
            txtComicName = (TextView) itemView.findViewById(R.id.txtComicName);
            txtComicPage = (TextView) itemView.findViewById(R.id.txtTotalPage);
        }
    }
}
