/*
 * Loads the native MakSekure library once when the class initializes and exposes two native string
 * getters; the ad classes build every request URL from MitAdsService.
 */
package dream.villa.knock.lock.MitUtils;

import android.content.Context;

public class LoadMakSekure {
    Context context;

    static {
        System.loadLibrary("MakSekure");
    }

    public LoadMakSekure(Context context) {
        this.context = context;
    }

    public native String xsdjzfrop();

    public native String MitAdsService();  // Ads base URL
}
