package zalveza.meretoons.models;

import org.json.JSONObject;

/**
 * One comic of a list. Travels between screens as Gson JSON, so its fields are its format.
 */
public class Comic {
    private String id;
    private String name;
    private String picUrl;
    private int totalPage;

    public static Comic comicFromArrival(JSONObject item) {
        return fromJson(item);
    }

    public static Comic comicFromPopular(JSONObject item) {
        return fromJson(item);
    }

    public static Comic comicFromResult(JSONObject item) {
        return fromJson(item);
    }

    /**
     * The three lists share the item format. A missing item (a non-object entry) gives a comic
     * with empty fields, never null: null entries of a list mark ad slots.
     */
    private static Comic fromJson(JSONObject item) {
        if (item == null) {
            item = new JSONObject();
        }
        Comic comic = new Comic();
        comic.id = item.optString("CONTENT_ID");
        comic.name = item.optString("TITLE");
        comic.picUrl = item.optString("URL");
        comic.totalPage = item.optInt("TOTAL_PAGE");
        return comic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
