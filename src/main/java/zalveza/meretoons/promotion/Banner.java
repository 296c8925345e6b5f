package zalveza.meretoons.promotion;

/**
 * One offer of the cross-promotion answer, read with Gson: field names are the JSON keys.
 */
public class Banner {
    private String imageUrl;
    private String callbackUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }
}
