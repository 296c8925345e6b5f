/*
 * Holds the server endpoint URLs, each made by appending a script name to one shared base URL,
 * plus a helper that fills the `%s` slot in the templated ones. `CATEGORY_URL` and `SEARCH_URL`
 * are templates; the rest are complete URLs. `getUrlWithParams` URL-encodes each argument before
 * substituting it into the template.
 */
package zalveza.meretoons.utils;

import java.net.URLEncoder;

public class WebConstants {
    public static final String BASE_URL = "https://comics.example/app/webroot/jsonapi/";

    public static final String LOGIN_URL = BASE_URL + "login.php";

    public static final String APP_UPGRADE_URL = BASE_URL + "updateversion.php";

    public static final String EDIT_PROFILE_URL = BASE_URL + "updateProfile.php";

    /**
     * The `%s` takes a category id, so pass this through `getUrlWithParams` to get it encoded; for
     * example, id "12" yields `...categorywise1.php?category_id=12`.
     */
    public static final String CATEGORY_URL = BASE_URL + "categorywise1.php?category_id=%s";
    public static final String SEARCH_URL = BASE_URL + "searchresult.php?category_id=%s";

    public static final String COMIC_DETAIL = BASE_URL + "listofcontentPart2.php";

    public static final String COMIC_SAVE_PAGE_URL = BASE_URL + "comic_page.php";
    public static final String GET_BALANCE_URL = BASE_URL + "getBalance.php";
    public static final String ARRIVAL_URL = BASE_URL + "newarrivalmore1.php";
    public static final String POPULAR_URL = BASE_URL + "popularmore1.php";

    public static final String HOME_DATA_URL = BASE_URL + "upcommingvedio1.php";

    public static final String COMIC_READ_END_URL = BASE_URL + "ComicCom_point.php";
    public static final String NEW_HOME_URL = BASE_URL + "newhomecat_new.php";

    public static final String PROMO_INSTALL_URL = BASE_URL + "promoClick.php";
    public static final String PROMO_CONVERSION_URL = BASE_URL + "promoConversion.php";

    public static final String REDEEM_INFO_URL = BASE_URL + "redeemedpolicy.php";
    public static final String SHARE_N_EARN_URL = BASE_URL + "sharedearn.php";
    public static final String SHARE_INFO_URL = BASE_URL + "referralpolicy.php";

    public static final String RESEND_OTP_URL = BASE_URL + "resendOtp.php";
    public static final String VERIFY_OTP_URL = BASE_URL + "verifyOtp.php";

    public static final String TC_URL = BASE_URL + "termsandcon.php";

    public static final String TAG = "mereToons";

    /**
     * URL-encodes each parameter in place and substitutes them into the format placeholders of the url.
     */
    public static String getUrlWithParams(String url, String... params) {
        // Encoding overwrites the caller's array slots, so a caller passing an explicit array sees
        // the encoded values afterwards.
        for (int i = 0; i < params.length; i++) {
            try {
                // A value like "a b&c" becomes "a+b%26c"; if encoding throws, the raw value stays
                // in its slot and formatting still proceeds.
                params[i] = URLEncoder.encode(params[i], "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Surplus params are ignored by `String.format`, but fewer params than `%s` slots throws
        // `MissingFormatArgumentException`.
        return String.format(url, params);
    }

}
