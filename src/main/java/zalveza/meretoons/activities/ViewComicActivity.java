/*
 * Hosts one comic viewer fragment at a time and lets it move to the next or previous comic in a
 * list handed over by the caller. The getParams overloads build the intent extras that onCreate
 * reads. The optional list travels as a JSON string made with Gson and is decoded back into an
 * array. comicId tracks the comic currently shown and is the key that nextComic and prevComic
 * search for.
 */
package zalveza.meretoons.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import zalveza.meretoons.R;
import zalveza.meretoons.fragments.ViewComicFragment;
import zalveza.meretoons.models.Comic;

public class ViewComicActivity extends BaseActivity {

    private static final String ARG_COMIC_JSON = "comics";
    private static final String ARG_COMIC_ID = "id";
    private static final String ARG_COMIC_NAME = "name";
    private static final String ARG_REFERRER_ID = "referrerId";

    private String comicName;
    private Comic[] comics;
    private String comicId;
    private String referrerId;

    /**
     * The extra keys here must match those read in onCreate; a bundle without a list leaves next
     * and previous navigation with no comics to step through.
     */
    public static Bundle getParams(String comicId, String comicName) {
        Bundle arg = new Bundle();
        arg.putString(ARG_COMIC_ID, comicId);
        arg.putString(ARG_COMIC_NAME, comicName);
        return arg;
    }

    public static Bundle getParams(String comicId, String comicName, String referrerId) {
        Bundle arg = new Bundle();
        arg.putString(ARG_COMIC_ID, comicId);
        arg.putString(ARG_COMIC_NAME, comicName);
        arg.putString(ARG_REFERRER_ID, referrerId);
        return arg;
    }



    /**
     * The list is encoded only when it has at least one comic; a null or empty list adds no extra.
     */
    public static Bundle getParams(String comicId, String comicName, Comic[] comicList) {
        Bundle arg = new Bundle();
        arg.putString(ARG_COMIC_ID, comicId);
        arg.putString(ARG_COMIC_NAME, comicName);
        if (comicList != null && comicList.length > 0) {
            Gson gson = new Gson();
            String json = gson.toJson(comicList);
            arg.putString(ARG_COMIC_JSON, json);
        }
        return arg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_comic);



        showBottomBannerAd();
        Intent intent = getIntent();
        comicId = intent.getStringExtra(ARG_COMIC_ID);
        comicName = intent.getStringExtra(ARG_COMIC_NAME);
        referrerId = intent.getStringExtra(ARG_REFERRER_ID);
        String comicsJson = intent.getStringExtra(ARG_COMIC_JSON);

        // comics stays null when no list was passed.
        if (!TextUtils.isEmpty(comicsJson)) {
            Gson gson = new Gson();
            comics = gson.fromJson(comicsJson, Comic[].class);
        }

        // referrerId is passed to every fragment this activity creates, including those opened by
        // navigation.
        addFragment(ViewComicFragment.newInstance(comicName, comicId,referrerId));
    }

    /**
     * Needs comics from the launch bundle. Example with [a, b, c]: current b is found at 1, so c
     * opens; current c gives 3, past the end, so nothing changes; an unknown id gives 4, so
     * nothing changes.
     */
    public void nextComic() {
        // stays at comics.length when the current comic is not in the list
        int position = comics.length;
        for (int i = 0; i < comics.length; i++) {
            Comic comic = comics[i];
            if (comic.getId().equalsIgnoreCase(comicId)) {
                position = i;
                break;
            }
        }

        int newPos = ++position;
        if (newPos < comics.length) {
            Comic comic = comics[newPos];
            comicId = comic.getId();
            comicName = comic.getName();
            replaceFragment(ViewComicFragment.newInstance(comic.getName(), comic.getId(),referrerId));
        }
    }

    public void openComic(String comicId) {
        // Opens with an empty name and leaves comicId unchanged, so a later next or previous call
        // steps from the comic that was current before this call.
        replaceFragment(ViewComicFragment.newInstance("", comicId,referrerId));
    }

    /**
     * Example with [a, b, c]: current b opens a; current a gives -1, so nothing changes; an
     * unknown id starts at 3 and so opens c, the last comic.
     */
    public void prevComic() {
        // stays at comics.length when the current comic is not in the list
        int position = comics.length;
        for (int i = 0; i < comics.length; i++) {
            Comic comic = comics[i];
            if (comic.getId().equalsIgnoreCase(comicId)) {
                position = i;
                break;
            }
        }

        int newPos = --position;
        if (newPos >= 0) {
            Comic comic = comics[newPos];
            comicId = comic.getId();
            comicName = comic.getName();
            replaceFragment(ViewComicFragment.newInstance(comic.getName(), comic.getId(),referrerId));
        }
    }
}
