/*
 * Loads promoted-app entries from the remote ad service with ad type 21 and passes them to an
 * OnAdsLoadedListener, following the same steps as AdsFetcher. On construction it takes the base
 * URL from LoadMakSekure, adopts the activity as listener if it implements the interface, and
 * calls loadAds when ConnectivityReceiver says the device is online. loadAds tests and sets the
 * install flag shared with the other ad classes, sends the download-count post only when the flag
 * had not been stored yet, and queues the ad-list post. Volley's callback parses the JSON into
 * AdItem objects, keeps them here and in AdItem.ads, and calls onAdsLoaded only for success 1 with
 * items.
 */
package dream.villa.knock.lock.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import dream.villa.knock.lock.MitUtils.LoadMakSekure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsLoader {
    /**
     * Shares key and preference file with AdsFetcher and TrendingAppActivity; the first of them to
     * check on a device claims the single download report.
     */
    private static String PREF_INSTALL_KEY = "install_pref";
    Activity activity;
    /**
     * notifyListener calls this directly, so it has to be non-null by the time a successful,
     * non-empty reply comes in.
     */
    public OnAdsLoadedListener listener;
    private LoadMakSekure adsService;
    /**
     * Holds the success value of the last parsed reply; starts at 0, and anything other than 1
     * blocks delivery.
     */
    private int status = 0;
    /**
     * downloadResult stores the latest count reply text; baseUrl is used as a plain prefix, so it
     * must end with its own separator.
     */
    private String downloadResult = "", clickedPackage = "", baseUrl = "";
    /**
     * Appended to by every parse and never emptied; two loads returning three items each leave six
     * entries.
     */
    private ArrayList<AdItem> ads;

    public AdsLoader(Activity activity) {
        this.activity = activity;
        adsService = new LoadMakSekure(activity);
        baseUrl = adsService.MitAdsService();

        ads = new ArrayList<>();

        setListener(listener);

        // Auto-wiring for activities that implement the interface; because results arrive later on
        // a callback, setListener called just after construction also works.
        if (activity instanceof OnAdsLoadedListener)
            listener = (OnAdsLoadedListener) activity;

        // Without a connection at construction nothing is sent; loadAds can be called again later.
        if (ConnectivityReceiver.isConnected()) {
            loadAds();
        }
    }

    public void setListener(OnAdsLoadedListener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        // Runs the count only when the stored flag was absent, that is the first check on this
        // device across all classes sharing it.
        if (!isFirstLaunch()) {
            updateDownloadCount();
        }

        // Queued regardless of the count request and not ordered against it.
        fetchAds();
    }

    /**
     * Reads then sets: returns false once (writing true), then true for every later call,
     * whichever class made the first one.
     */
    private boolean isFirstLaunch() {
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean installed = prefs.getBoolean(PREF_INSTALL_KEY, false);
        if (!installed)
            prefs.edit().putBoolean(PREF_INSTALL_KEY, true).apply();

        return installed;
    }

    private void notifyListener() {
        // Worked cases: success 1 with two items calls back with both; success 1 with no items, or
        // success 0, calls nothing.
        boolean displayGrid = status == 1 && ads.size() > 0;

        if (!displayGrid || ads == null)
            return;

        listener.onAdsLoaded(ads);
    }

    private void fetchAds() {
        try {
            // The script name is appended with no separator, so the base URL's ending decides the
            // final path.
            String url = baseUrl + AdsConstants.GET_AD_ENDPOINT;
            StringRequest strReq = new StringRequest(
                    Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parseAds(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AdsConstants.KEY_PACKAGE_NAME, activity.getPackageName());

                    // Requests ad type 21; the other loaders send 26 and 24 to the same script.
                    params.put(AdsConstants.KEY_AD_TYPE, AdsConstants.AD_TYPE_21);

                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }
            };

            // Tagged with AppController.TAG; requires AppController.onCreate to have run so
            // getInstance is not null.
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            // Failures while building or queuing are only printed; the listener then never hears
            // back.
            e.printStackTrace();
        }
    }

    private void parseAds(String response) {
        try {
            // Malformed JSON or a missing integer success field throws and jumps past the loop,
            // leaving status unchanged.
            JSONObject jObj = new JSONObject(response);
            status = jObj.getInt("success");
            if (status == 1) {
                JSONArray jsonArray = jObj.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A missing key in one entry throws and stops parsing there; entries before it
                    // stay, so a bad fourth entry leaves three.
                    String name = jsonObject.getString("app_name");
                    String packageName = jsonObject.getString("package_name");
                    String icon = jsonObject.getString("app_icon");

                    AdItem adItem = new AdItem();
                    adItem.setName(name);
                    adItem.setPackageName(packageName);
                    adItem.setIconUrl(icon);
                    ads.add(adItem);
                    // Points AdItem.ads at this loader's list after each add, replacing whatever
                    // list another class published.
                    AdItem.setAds(ads);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on both a normal finish and a JSON error, so partial results are reported when
        // status is 1.
        notifyListener();
    }

    private void updateDownloadCount() {
        try {
            // Posts only this app's package name; success stores the reply and errors are ignored.
            String url = baseUrl + "updatedownloadcount.php";
            StringRequest strReq = new StringRequest(
                    Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    downloadResult = response;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AdsConstants.KEY_PACKAGE_NAME, activity.getPackageName());

                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }
            };

            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a click report naming this app as source and pkgName as target; the reply lands in
     * downloadResult and errors are dropped.
     */
    public void updateClickCount(final String pkgName) {
        // The request takes pkgName itself, so quick clicks each send their own package.
        clickedPackage = pkgName;
        try {
            String url = baseUrl + "updatecount.php";
            StringRequest strReq = new StringRequest(
                    Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    downloadResult = response;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AdsConstants.KEY_FROM_PACKAGE, activity.getPackageName());
                    params.put(AdsConstants.KEY_CLICKED_PACKAGE, pkgName);

                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }
            };

            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the loader's live list, not a copy; later parses append to the same object.
     */
    public interface OnAdsLoadedListener {
        void onAdsLoaded(ArrayList<AdItem> adsList);
    }
}
