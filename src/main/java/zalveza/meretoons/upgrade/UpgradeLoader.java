/*
 * Downloads the image named by an UpgradeInfo's upgradeImage through the shared Volley
 * ImageLoader. It hands the UpgradeInfo to the listener's onUpgradeLoaded only once that image is
 * cached, so the prompt can show with its picture ready. On a load error it reports null instead.
 */
package zalveza.meretoons.upgrade;

import android.content.Context;

import com.android.volley.cache.plus.ImageLoader;
import com.android.volley.error.VolleyError;
import com.ralrotix.networklib.ImageRequestManager;

/**
 * This class takes {@link UpgradeInfo} object and loads its resources
 */
public class UpgradeLoader {

    /**
     * The same pair is passed to both get and isCached, because Volley's image cache key includes
     * the requested size and a different pair would miss the entry.
     */
    public static final int MAX_WIDTH = 0;
    public static final int MAX_HEIGHT = 0;
    private UpgradeInfo upgradeInfo;
    private UpgradeListener upgradeListener;

    public UpgradeLoader(UpgradeInfo upgradeInfo, UpgradeListener upgradeListener) {
        this.upgradeInfo = upgradeInfo;
        this.upgradeListener = upgradeListener;
    }

    public void load(Context context) {
        ImageRequestManager imageRequestManager = ImageRequestManager.getInstance(context);
        final ImageLoader imageLoader = imageRequestManager.getImageLoader();
        final String requestUrl = upgradeInfo.upgradeImage;
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader can call onResponse at once, before any bitmap exists;
                // checking the cache instead of the response keeps the listener from firing until
                // the image is stored.
                boolean isCached = imageLoader.isCached(requestUrl, MAX_WIDTH, MAX_HEIGHT);
                if (isCached) {
                    upgradeListener.onUpgradeLoaded(upgradeInfo);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                String err = error.toString();
                // A failed load reports null in place of the UpgradeInfo.
                upgradeListener.onUpgradeLoaded(null);
            }
        };
        imageLoader.get(requestUrl, listener, MAX_WIDTH, MAX_HEIGHT);
    }
}
