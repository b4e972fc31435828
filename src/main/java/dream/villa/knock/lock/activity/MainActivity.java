/*
 * Home screen whose buttons start setup, open promoted-app pages, rate or share the app, show the
 * privacy policy, or raise the exit dialog. Start asks for runtime permissions through the
 * inherited permission flow and for the draw-over-apps permission. When that flow reports
 * REQUEST_CODE as granted, SettingActivity opens. Back and Exit both show the ad grid dialog
 * instead of closing directly. Promoted apps delivered to onAdsLoaded fill a grid, and tapping one
 * opens that app's store page.
 */
package dream.villa.knock.lock.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dream.villa.knock.lock.MitUtils.AppLinkHelper;
import dream.villa.knock.lock.MitUtils.AdsGridServiceUtils.AdItem;
import dream.villa.knock.lock.MitUtils.AdsGridServiceUtils.AdsGridAdapter;
import dream.villa.knock.lock.MitUtils.AdsGridServiceUtils.AdsGridDialog;
import dream.villa.knock.lock.MitUtils.AdsGridServiceUtils.AdsLoader;
import dream.villa.knock.lock.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import dream.villa.knock.lock.R;
import dream.villa.knock.lock.utils.AppData;
import dream.villa.knock.lock.MitUtils.AdsGridServiceUtils.ConnectivityReceiver;

import java.util.ArrayList;

public class MainActivity extends RuntimePermissionsActivity implements View.OnClickListener,AdsLoader.OnAdsLoadedListener{

    LinearLayout startButton,hotAppsButton,moreAppsButton,shareButton,rateButton,exitButton;
    TextView privacyPolicyText;
    LinearLayout adsTextLayout;
    Activity activity;
    GridView adsGrid;
    AdsLoader adsGridLoader;
    AdsGridDialog exitAdHelper;
    /**
     * Request code that ties the overlay settings screen to its result in onActivityResult.
     */
    public static final int OVERLAY_REQUEST_CODE = 500;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        initViews();
        activity=this;
        // This class implements the loader's OnAdsLoadedListener, whose onAdsLoaded fills the ads
        // grid.
        adsGridLoader=new AdsLoader(activity);
        exitAdHelper=new AdsGridDialog(activity);
        // ORs in the underline flag, so the link look is added without clearing the text's other
        // paint flags.
        privacyPolicyText.setPaintFlags(privacyPolicyText.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only REQUEST_CODE opens settings. Other granted requests do nothing here.
        if (requestCode == REQUEST_CODE)
            startActivity(new Intent(getApplicationContext(), SettingActivity.class));
    }

    private void initViews(){
        adsTextLayout  =findViewById(R.id.layout_adstext);
        adsGrid=findViewById(R.id.ads_gridview);


        startButton=findViewById(R.id.btn_start_main);
        hotAppsButton=findViewById(R.id.btn_hotapps_main);
        moreAppsButton=findViewById(R.id.btn_moreapps_main);
        rateButton=findViewById(R.id.btn_rate_main);
        shareButton=findViewById(R.id.btn_share_main);
        exitButton=findViewById(R.id.btn_exit_main);
        privacyPolicyText=findViewById(R.id.txt_privacypolicy);

        startButton.setOnClickListener(this);
        hotAppsButton.setOnClickListener(this);
        moreAppsButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_exit_main:
                if(exitAdHelper!=null){
                    exitAdHelper.show();
                }
                break;
            case R.id.btn_hotapps_main:
                startActivity(new Intent(getApplicationContext(), TrendingAppActivity.class));
                break;
            case R.id.btn_moreapps_main:
                AppLinkHelper.openMoreApps(activity);
                break;
            case R.id.btn_rate_main:
                AppLinkHelper.rateApp(activity);
                break;
            case R.id.btn_share_main:
                // The message reads Check out "<app name>" - followed by AppData.playStoreUrl with
                // the package name appended directly, so that URL has to end where a package id
                // goes.
                String message = "Check out \"" + getResources().getString(R.string.app_name) + "\" - "+ AppData.playStoreUrl+activity.getPackageName();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                // A plain-text ACTION_SEND lets the user pick any app that accepts shared text.
                intent.setType("text/plain");
                startActivity(intent);
                break;
            case R.id.btn_start_main:
                // Both requests run on every tap; SettingActivity opens only from
                // onPermissionsGranted, not from here.
                requestAppPermissions();
                requestOverlayPermission();
                break;
            case R.id.txt_privacypolicy:
                // Without a connection the tap does nothing and shows no message.
                if (ConnectivityReceiver.isConnected()) {
                    String privacyPolicyUrl = getString(R.string.privacy_url);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl)));

                }
                break;

        }

    }

    public void requestOverlayPermission() {
        // On versions before API 23, and when the permission is already granted, nothing is
        // started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                // The package URI opens the overlay settings page for this app alone.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes this activity by itself; leaving goes
        // through the dialog.
        if(exitAdHelper!=null){
            exitAdHelper.show();
        }
    }

    @Override
    public void onAdsLoaded(final ArrayList<AdItem> ads) {
        // A null list leaves the grid and its label as they were.
        if (ads != null) {
            adsGrid.setVisibility(View.VISIBLE);
            adsTextLayout.setVisibility(View.VISIBLE);
            AdsGridAdapter adsAdapter=new AdsGridAdapter(activity,R.layout.ads_griditem,ads);
            adsGrid.setAdapter(adsAdapter);
            adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position indexes the same list the adapter was built from, so it
                    // picks the matching app's package.
                    AdItem adItem=ads.get(position);
                    String adPackage=adItem.getPackageName();
                    AppLinkHelper.openAppPage(activity,adPackage);
                }
            });
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode) {

    }
}
