/*
 * Shows a dialog that cannot be cancelled, whose "yes" button finishes the host activity and whose
 * "no" button only closes the dialog. When the device is connected, the dialog also fills a grid
 * with apps fetched from a remote service. show() builds the dialog and calls initAds(), which may
 * post a one-time download count before it posts the ad request. The Volley reply arrives later
 * and flows through parseAdsResponse() into populateGrid(). The base URL, adItems, successCode and
 * the grid views are instance state shared between show() and these later callbacks, so show() has
 * to run first.
 */
package dream.villa.knock.lock.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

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

public class AdsGridDialog {
    /**
     * Key of the boolean flag, kept in the preference file named after the package, that marks the
     * first-run download count as already sent.
     */
    private static String installPrefName = "install_pref";
    /**
     * show() resets this to an empty list, parseAdsResponse() appends to it in server order, and
     * the grid click handler indexes into it by position, so the list and the adapter must stay in
     * the same order.
     */
    private ArrayList<AdItem> adItems;
    GridView adsGrid;
    private ListView adsListView;
    LinearLayout adsTextLayout;
    private Activity activity;
    /**
     * Endpoint names are appended to it by plain string concatenation, with no separator added
     * between them.
     */
    private String baseUrl = "";
    private String clickedPackageName = "";
    private String serverResponse = "";
    /**
     * Holds the "success" value of the last parsed reply; populateGrid() reveals the grid only
     * when it is 1, and it stays 0 if parsing fails before the value is read.
     */
    private int successCode = 0;
    private LoadMakSekure adsConfig;

    /**
     * Reads the service base URL once, so this instance keeps using the value it copied here.
     */
    public AdsGridDialog(Activity activity) {
        this.activity = activity;
        adsConfig = new LoadMakSekure(this.activity);
        baseUrl = adsConfig.MitAdsService();
    }

    /**
     * Keeps references to the grid and its caption layout for the later response callback. Because
     * back presses and outside taps cannot cancel the dialog, the two buttons are its only exits.
     */
    public void show() {
        final Dialog dialog = new Dialog(this.activity);
        // The no-title feature must be requested before setContentView().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.layout_onbackdialog, null);
        ImageView btnNo = dialogView.findViewById(R.id.btn_no_backadsdialog);
        ImageView btnYes = dialogView.findViewById(R.id.btn_yes_backadsdialog);
        this.adsTextLayout = dialogView.findViewById(R.id.layout_adstext);
        this.adsGrid = dialogView.findViewById(R.id.ads_gridview);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // A full-width dialog sized to its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        assert window != null;
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Clearing the list here rather than in the constructor means a second show() on the same
        // instance starts empty instead of appending duplicates.
        this.adItems = new ArrayList<>();
        // With no connection no request is sent, so the grid and its caption keep the visibility
        // the layout gives them.
        if (ConnectivityReceiver.isConnected()) {
            initAds();
        }
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed before finish() so that its window is not left attached
                // to a finishing activity.
                dialog.dismiss();
                activity.finish();
            }
        });
    }

    /**
     * The download count goes out at most once per install, even when that post fails, because
     * wasInstalledBefore() sets the flag before the request is sent. The ad request is sent on
     * every call.
     */
    private void initAds() {
        if (!wasInstalledBefore()) {
            sendDownloadCount();
        }
        fetchGridAds();
    }

    // Returns the stored install flag and sets it on the first call
    private boolean wasInstalledBefore() {
        // The preference file is named after the package.
        SharedPreferences pref = this.activity.getSharedPreferences(this.activity.getPackageName(), Context.MODE_PRIVATE);
        // On a fresh install the key is absent and false is the default, so the first call returns
        // false and every later call returns true.
        boolean isInstalled = pref.getBoolean(installPrefName, false);
        if (!isInstalled) {
            // apply() writes to disk asynchronously, but the in-memory preferences change at once,
            // so a second call in the same process already sees true.
            pref.edit().putBoolean(installPrefName, true).apply();
        }
        return isInstalled;
    }

    private void fetchGridAds() {
        // The catch covers exceptions thrown while building or queueing the request. Network
        // failures arrive in the error listener instead, are only logged, and never reach
        // populateGrid(), so the grid stays hidden.
        try {
            // The form fields come from getParams().
            StringRequest post = new StringRequest(Request.Method.POST, baseUrl + AdsConstants.GET_AD_ENDPOINT,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            parseAdsResponse(response);
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Error Grid Ads", "==>" + error.getMessage());
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AdsConstants.KEY_PACKAGE_NAME, activity.getPackageName());
                    params.put(AdsConstants.KEY_AD_TYPE, AdsConstants.AD_TYPE_23);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }
            };
            AppController.getInstance().addToRequestQueue(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects an integer "success" and, when it is 1, a "data" array of objects with "app_name",
     * "package_name" and "app_icon". For example, a reply with success 1 and two entries yields
     * two AdItems in server order. A missing key throws JSONException, which ends the loop but
     * keeps the items already added.
     */
    private void parseAdsResponse(String response) {
        try {
            JSONObject mainObj = new JSONObject(response);
            this.successCode = mainObj.getInt("success");
            if (this.successCode == 1) {
                JSONArray mainArr = mainObj.getJSONArray("data");
                for (int i = 0; i < mainArr.length(); i++) {
                    JSONObject obj = mainArr.getJSONObject(i);
                    String appname = obj.getString("app_name");
                    String appPackageName = obj.getString("package_name");
                    String appIconUrl = obj.getString("app_icon");
                    AdItem item = new AdItem();
                    item.setName(appname);
                    item.setPackageName(appPackageName);
                    item.setIconUrl(appIconUrl);
                    this.adItems.add(item);
                    // Called once per parsed item, each time with the same list object.
                    AdItem.setAds(this.adItems);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after a parse error too, so items read before the error still appear as long
        // as success was already read as 1.
        populateGrid();
    }

    private void populateGrid() {
        // Worked case: success 1 with an empty data array makes hasAds false, so nothing becomes
        // visible.
        boolean hasAds = this.successCode == 1 && this.adItems.size() > 0;
        if (hasAds && this.adsGrid != null) {
            this.adsGrid.setVisibility(View.VISIBLE);
            this.adsTextLayout.setVisibility(View.VISIBLE);
            this.adsGrid.setAdapter(new AdsGridAdapter(this.activity, R.layout.ads_griditem, this.adItems));
            this.adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The grid position indexes adItems directly, which is valid because the
                    // adapter was built from this same list.
                    String packageName = adItems.get(i).getPackageName();
                    sendClickCount(packageName);
                    AppLinkHelper.openApp(activity, packageName);
                }
            });
        }
    }


    /**
     * Posts only the package name to "updatedownloadcount.php". The reply just overwrites
     * serverResponse and errors are ignored, so nothing in this class depends on the outcome.
     */
    private void sendDownloadCount() {
        try {
            StringRequest post = new StringRequest(Request.Method.POST, baseUrl + "updatedownloadcount.php", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    serverResponse = response;
                }
            },
                    new Response.ErrorListener() {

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
            AppController.getInstance().addToRequestQueue(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getParams() reads the parameter, so quick clicks each send their own package.
     */
    public void sendClickCount(final String clickedPackageName) {
        this.clickedPackageName = clickedPackageName;
        try {
            // Posts the host package and the clicked package, form-encoded like the other two
            // requests. As with the download count, the reply only overwrites serverResponse and
            // errors are dropped.
            StringRequest post = new StringRequest(Request.Method.POST, baseUrl + "updatecount.php", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    serverResponse = response;
                }
            },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AdsConstants.KEY_FROM_PACKAGE, activity.getPackageName());
                    params.put(AdsConstants.KEY_CLICKED_PACKAGE, clickedPackageName);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }
            };
            AppController.getInstance().addToRequestQueue(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
