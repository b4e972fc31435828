/*
 * Constants for the ad-grid requests: the ad-list script name appended to the service base URL,
 * form keys for ad and click-count posts, ad type values, and the form body content type that
 * matches the maps Volley encodes from getParams.
 */
package dream.villa.knock.lock.MitUtils.AdsGridServiceUtils;

public class AdsConstants {
    // API endpoints
    public static final String GET_AD_ENDPOINT      = "getad.php";

    // Request parameter keys
    public static final String KEY_PACKAGE_NAME      = "packagename";
    /**
     * Sent with ad-list requests alongside the package name; the download-count and click posts
     * omit it.
     */
    public static final String KEY_AD_TYPE           = "adtype";

    // Ad type values
    public static final String AD_TYPE_21            = "21";
    public static final String AD_TYPE_23            = "23";
    public static final String AD_TYPE_24            = "24";
    public static final String AD_TYPE_25            = "25";
    public static final String AD_TYPE_26            = "26";
    /**
     * Same value as AD_TYPE_25, so either name sends an identical adtype parameter.
     */
    public static final String AD_TYPE_25_ALT        = "25";

    // Click count parameter keys
    public static final String KEY_FROM_PACKAGE      = "frompackagename";
    /**
     * Paired with KEY_FROM_PACKAGE in click reports: the source is this app's package, the target
     * the tapped app's package.
     */
    public static final String KEY_CLICKED_PACKAGE   = "clickedpackagename";

    // Content type
    public static final String CONTENT_TYPE_FORM     = "application/x-www-form-urlencoded; charset=UTF-8";
}
