/*
 * Supplies one page fragment per comic page to a ViewPager, building each image URL from a base
 * URL and the page number.
 */
package zalveza.meretoons.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import zalveza.meretoons.fragments.ComicPageFragment;

public class ViewComicPagerAdapter extends FragmentPagerAdapter {
    int start;
    int end;
    int total;
    String baseUrl;

    public ViewComicPagerAdapter(FragmentManager fm, String baseUrl, int start, int end, int total) {
        super(fm);
        this.baseUrl = baseUrl;
        this.start = start;
        this.end = end;
        this.total = total;
    }

    @Override
    public Fragment getItem(int i) {
        // Pages are numbered from 1, so position 0 loads baseUrl + "/1.jpg" and position 4 loads
        // "/5.jpg".
        return ComicPageFragment.newInstance(baseUrl + "/" + (i + 1) + ".jpg");
    }

    @Override
    public int getCount() {
        // The pager shows total pages, whose URLs are numbered 1 to total.
        return total;
    }
}
