/*
 * Screen that shows a grid of promoted apps: on create it reads the service base URL from
 * LoadMakSekure, shows a no-internet panel when offline, and otherwise runs the same install-flag
 * check, optional download-count post and ad-list post (ad type 24) as the other ad loaders. The
 * parsed reply fills adsList, which is shown through AdsGridAdapter only when success is 1 and the
 * list is non-empty. Tapping a cell posts a click report for that app's package and hands the
 * package to AppLinkHelper.openApp; the back button finishes the activity.
 */
package dream.villa.knock.lock.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import dream.villa.knock.lock.MitUtils.AppLinkHelper;
import dream.villa.knock.lock.MitUtils.LoadMakSekure;
import dream.villa.knock.lock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingAppActivity extends AppCompatActivity
{
    /**
     * Same key and preference file as AdsFetcher and AdsLoader, so this screen sends the download
     * report only if it is the first of the three to check.
     */
    private static String installPrefKey = "install_pref";
    /**
     * Header block made visible together with the grid, only when results exist.
     */
    LinearLayout adsTextLayout;
    private Activity activity;
    private LoadMakSekure adsService;
    /**
     * Success value of the last parsed reply; 0 until then.
     */
    private int successFlag = 0;
    /**
     * downloadResponse holds the latest count reply; baseUrl is prefixed to each script name as
     * is.
     */
    private String downloadResponse = "",clickedPackage = "",baseUrl = "";
    /**
     * Backs both the grid adapter and click handling; parseAds appends without clearing.
     */
    private ArrayList<AdItem> adsList;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must provide the back button, no-internet panel, header block and grid looked
        // up below.
        setContentView(R.layout.activity_trendind_app);

        // Kept as a field so the anonymous request and click classes can reach the activity.
        activity = this;
        adsService = new LoadMakSekure(activity);

        baseUrl = adsService.MitAdsService();

        ImageView back = findViewById(R.id.btn_Adsback);

        RelativeLayout noInternetLayout = findViewById(R.id.no_internet_layout);
        adsTextLayout = findViewById(R.id.layout_adstext);
        gridView = findViewById(R.id.ads_gridview);
        adsList = new ArrayList<>();

        // Connectivity is checked only here; going online later does not start a load on this
        // screen.
        if (ConnectivityReceiver.isConnected())
        {
            noInternetLayout.setVisibility(View.GONE);
            loadAds();
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadAds()
    {
        // isFirstLaunch is true when the flag already existed, so the count is posted only on the
        // first check on this device.
        if(!isFirstLaunch()){
            updateDownloadCount();
        }

        // Queued without waiting for the count request; the two replies may come back in any
        // order.
        fetchAds();
    }

    /**
     * Returns the earlier flag and stores true if it was absent: the first call gives false, later
     * calls true.
     */
    private boolean isFirstLaunch(){

        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), MODE_PRIVATE);
        boolean installed = prefs.getBoolean(installPrefKey, false);
        if (!installed)
            prefs.edit().putBoolean(installPrefKey, true).apply();

        return installed;
    }

    private void fetchAds(){
        try {
            // Plain concatenation; the base URL must end with its own separator.
            String url = baseUrl + AdsConstants.GET_AD_ENDPOINT;
            StringRequest strReq = new StringRequest(
                    Request.Method.POST, url,new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parseAds(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only a log line is written; showAdsGrid is not called, so
                    // the grid is not shown.
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AdsConstants.KEY_PACKAGE_NAME, activity.getPackageName());

                    // Type 24 separates this screen's request from AdsFetcher's 26 and AdsLoader's
                    // 21.
                    params.put(AdsConstants.KEY_AD_TYPE, AdsConstants.AD_TYPE_24);

                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }
            };

            // Needs AppController.onCreate to have run; the request carries AppController.TAG.
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            // Build or queue failures are printed and the grid is not shown.
            e.printStackTrace();
        }
    }

    private void parseAds(String response){
        try {
            // Invalid JSON or a missing success field throws and skips the loop, leaving
            // successFlag as it was.
            JSONObject jObj = new JSONObject(response);
            successFlag = jObj.getInt("success");
            if(successFlag == 1){
                JSONArray jsonArray = jObj.getJSONArray("data");
                for(int i=0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A missing key in any entry ends parsing; earlier entries stay and are still
                    // shown if the flag is 1.
                    String name = jsonObject.getString("app_name");
                    String packageName = jsonObject.getString("package_name");
                    String icon = jsonObject.getString("app_icon");

                    AdItem adItem = new AdItem();
                    adItem.setName(name);
                    adItem.setPackageName(packageName);
                    adItem.setIconUrl(icon);
                    adsList.add(adItem);
                    // Points AdItem.ads at this screen's list, replacing any list another loader
                    // published.
                    AdItem.setAds(adsList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after both normal parsing and a JSON error.
        showAdsGrid();
    }

    private void showAdsGrid(){
        // Example: success 1 with five entries shows five cells; success 1 with an empty array
        // leaves the grid as the layout set it.
        boolean displayGrid = successFlag == 1 && adsList.size() > 0;

        if(!displayGrid || gridView == null)
            return;

        gridView.setVisibility(View.VISIBLE);
        adsTextLayout.setVisibility(View.VISIBLE);

        // A new adapter is built for each reply, each one wrapping the same adsList.
        AdsGridAdapter adsAdapter = new AdsGridAdapter(activity, R.layout.ads_griditem, adsList);
        gridView.setAdapter(adsAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i matches adsList order because the adapter reads from that same list.
                String packageName = adsList.get(i).getPackageName();
                // The report is queued before the app is opened; the queue belongs to
                // AppController, so leaving this screen does not cancel it.
                updateClickCount(packageName);

                AppLinkHelper.openApp(activity, packageName);
            }
        });
    }

    private void updateDownloadCount(){
        try {
            // Posts only this app's package; the reply is stored and errors are ignored.
            String url = baseUrl + "updatedownloadcount.php";
            StringRequest strReq = new StringRequest(
                    Request.Method.POST, url,new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    downloadResponse = response;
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
     * Reports a click with this app's package as source and pkgName as target; the reply goes to
     * downloadResponse and errors are dropped.
     */
    public void updateClickCount(final String pkgName){
        // The request takes pkgName itself, so quick clicks each send their own package.
        clickedPackage = pkgName;
        try {
            String url = baseUrl + "updatecount.php";
            StringRequest strReq = new StringRequest(
                    Request.Method.POST, url,new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    downloadResponse = response;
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

}
