/*
 * Data holder for one promoted app (display name, package id, icon URL), plus a static list that
 * each ad loader points at its own freshly parsed list so other code can read the latest results.
 */
package dream.villa.knock.lock.MitUtils.AdsGridServiceUtils;

import java.util.ArrayList;

public class AdItem {

    /**
     * All three start as empty strings, so getters return "" rather than null until a parsed value
     * is set.
     */
    String name = "", packageName = "",iconUrl = "";
    /**
     * Shared by every caller; setAds stores the given list object itself, so later additions to
     * that list show up here too.
     */
    public static ArrayList<AdItem> ads = new ArrayList<>();
    public static ArrayList<AdItem> getAds() {
        return ads;
    }

    public static void setAds(ArrayList<AdItem> ads) {
        AdItem.ads = ads;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
