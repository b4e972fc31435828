package dream.villa.knock.lock.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.app.Dialog;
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

/**
 * Exit dialog that shows a grid of other apps fetched from a server. "Yes" closes it and finishes
 * the host activity; "No" only closes it.
 */
public class AdsGridDialog {
    private static String installPrefName = "install_pref";
    private ArrayList<AdItem> adItems;
    GridView adsGrid;
    private ListView adsListView;
    LinearLayout adsTextLayout;
    private Activity activity;
    private String baseUrl = "";
    private String clickedPackageName = "";
    private String serverResponse = "";
    private int successCode = 0;
    private LoadMakSekure adsConfig;

    /**
     * baseUrl is read once here, and every request appends its script name to it, e.g. baseUrl +
     * "getad.php".
     */
    public AdsGridDialog(Activity activity) {
        this.activity = activity;
        adsConfig = new LoadMakSekure(this.activity);
        baseUrl = adsConfig.MitAdsService();
    }

    public void show() {
        final Dialog dialog = new Dialog(this.activity);
        // 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView().
        dialog.requestWindowFeature(1);
        View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.layout_onbackdialog, null);
        ImageView btnNo = (ImageView) dialogView.findViewById(R.id.btn_no_backadsdialog);
        ImageView btnYes = (ImageView) dialogView.findViewById(R.id.btn_yes_backadsdialog);
        this.adsTextLayout = (LinearLayout) dialogView.findViewById(R.id.layout_adstext);
        this.adsGrid = (GridView) dialogView.findViewById(R.id.ads_gridview);
        dialog.setContentView(dialogView);
        // Back press and outside touches are ignored, so the two buttons are the only way to close
        // the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT, giving a full-width dialog sized
        // to its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        assert window != null;
        lp.copyFrom(window.getAttributes());
        lp.width = -1;
        lp.height = -2;
        window.setAttributes(lp);
        // The list is recreated on each show(), so items from an earlier call don't carry over.
        this.adItems = new ArrayList();
        // With no connection no request is sent, and the grid is left as the layout defines it.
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
                dialog.dismiss();
                AdsGridDialog.this.activity.finish();
            }
        });
    }

    private void initAds() {
        // The download count is sent only on the first run, because wasInstalledBefore() sets the
        // flag on its first call.
        if (!wasInstalledBefore()) {
            sendDownloadCount();
        }
        fetchGridAds();
    }

    // Returns the stored install flag and sets it on the first call
    private boolean wasInstalledBefore() {
        // The preference file is named after the package, and mode 0 is MODE_PRIVATE.
        SharedPreferences pref = this.activity.getSharedPreferences(this.activity.getPackageName(), 0);
        boolean isInstalled = pref.getBoolean(installPrefName, false);
        if (!isInstalled) {
            pref.edit().putBoolean(installPrefName, true).apply();
        }
        return isInstalled;
    }

    private void fetchGridAds() {
        try {
            // Method 1 is Volley's POST, and the form fields come from getParams().
            StringRequest post = new StringRequest(1, AdsGridDialog.this.baseUrl + "getad.php",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            AdsGridDialog.this.parseAdsResponse(response);
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only logged, and the grid is never populated.
                            Log.e("Error Grid Ads", "==>" + error.getMessage());
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap();
                    params.put("packagename", AdsGridDialog.this.activity.getPackageName());
                    params.put("adtype","23");
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            AppController.getInstance().addToRequestQueue(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseAdsResponse(String Response) {
        try {
            JSONObject mainObj = new JSONObject(Response);
            // A missing or malformed field jumps to the catch. populateGrid() still runs and shows
            // nothing unless successCode is 1 and items were added.
            this.successCode = mainObj.getInt("success");
            if (this.successCode == 1) {
                JSONArray mainArr = mainObj.getJSONArray("data");
                // An entry missing any of the three keys stops the loop, and the entries before it
                // are kept.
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
                    AdItem.setAds(this.adItems);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        populateGrid();
    }

    private void populateGrid() {
        boolean hasAds = false;
        // The grid is shown only when the server answered success 1 with at least one entry.
        if (this.successCode == 1 && this.adItems.size() > 0) {
            hasAds = true;
        }
        // adsGrid is null until show() has inflated the layout.
        if (hasAds && this.adsGrid != null) {
            this.adsGrid.setVisibility(View.VISIBLE);
            this.adsTextLayout.setVisibility(View.VISIBLE);
            this.adsGrid.setAdapter(new AdsGridAdapter(this.activity, R.layout.ads_griditem, this.adItems));
            this.adsGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes adItems directly because the adapter is built from the
                    // same list.
                    String packageName = ((AdItem) AdsGridDialog.this.adItems.get(i)).getPackageName();
                    AdsGridDialog.this.sendClickCount(packageName);
                    // The click is reported before the app link opens, and neither waits for the
                    // other.
                    AppLinkHelper.openApp(AdsGridDialog.this.activity, packageName);
                }
            });
        }
    }


    /**
     * Reports the first run of this package. The reply goes into serverResponse, and failures are
     * ignored.
     */
    private void sendDownloadCount() {
        try {
            StringRequest post = new StringRequest(1, AdsGridDialog.this.baseUrl + "updatedownloadcount.php", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    AdsGridDialog.this.serverResponse = response;
                }
            },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap();
                    params.put("packagename", AdsGridDialog.this.activity.getPackageName());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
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
            StringRequest post = new StringRequest(1, AdsGridDialog.this.baseUrl + "updatecount.php", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    AdsGridDialog.this.serverResponse = response;
                }
            },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap();
                    params.put("frompackagename", AdsGridDialog.this.activity.getPackageName());
                    params.put("clickedpackagename", clickedPackageName);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            AppController.getInstance().addToRequestQueue(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
