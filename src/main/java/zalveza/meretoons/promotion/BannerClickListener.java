/*
 * Opens a banner's callback address with a VIEW intent when its image is tapped; an empty or null
 * address makes the tap do nothing.
 */
package zalveza.meretoons.promotion;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

public class BannerClickListener implements View.OnClickListener {
    private Context context;
    private Banner banner;

    public BannerClickListener(Context context, Banner banner) {
        this.context = context;
        this.banner = banner;
    }

    @Override
    public void onClick(View view) {
        if(!TextUtils.isEmpty(banner.getCallbackUrl())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(banner.getCallbackUrl()));
            try {
                // Failure to start an activity, such as no app handling the address, is printed
                // and swallowed.
                context.startActivity(intent);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
