/*
 * Shows a grid of up to sixteen stock background images, lets the user pick one, and records the
 * choice in preferences before opening SetBlurBackgroundActivity. The bitmaps are cached in the
 * static AppData.backgroundBitmaps list. On the first visit LoadBackgroundsTask fills it on a
 * worker thread behind a modal progress dialog, and later visits bind the cached list straight to
 * the grid through BackgroundAdapter. A native banner ad loads alongside, and a banner AdView from
 * the layout takes its place when it fails.
 */
package dream.villa.knock.lock.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dream.villa.knock.lock.MitUtils.encryptedimage.ThemeDrawables;
import dream.villa.knock.lock.R;
import dream.villa.knock.lock.utils.AppData;
import dream.villa.knock.lock.utils.PrefHelper;

import java.util.ArrayList;
import java.util.List;

public class BackgroundActivity extends AppCompatActivity {
    Toolbar toolbar;
    GridView backgroundGrid;
    /**
     * Source of the background bitmaps. It is created in onCreate once activity is set, and it is
     * called from the worker thread in loadBitmaps.
     */
    ThemeDrawables bitmapProvider;
    Activity activity;
    /**
     * Display size in pixels, captured in onCreate; the adapter uses screenHeight to size each
     * tile.
     */
    int screenHeight, screenWidth;
    LinearLayout nativeAdView;
    RelativeLayout adContainer;
    // shown when the native ad fails to load
    AdView adView;
    /**
     * Created in initNativeAd. onAdLoaded compares the callback's ad against this field, and
     * onDestroy releases it.
     */
    private NativeBannerAd nativeAd ;
    /**
     * Set only when this instance starts a load, so onDestroy can tell whether there is a dialog
     * of its own to dismiss.
     */
    private LoadBackgroundsTask loadTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_select_background);
        initNativeAd();
        activity=this;
        // Must follow the assignment of activity, which the provider is built with.
        bitmapProvider=new ThemeDrawables(activity);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Has to run before setSupportActionBar and the grid wiring below, since both use the
        // views it looks up.
        initViews();
        //init  toolbar
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Set Background");
            toolbar.setNavigationIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BackgroundActivity.this.finish();

                }


            });

        }
        // The title is styled by casting the toolbar's first child to TextView, so this relies on
        // the title view being that child after setTitle.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "kartikab.ttf");
        ((TextView) toolbar.getChildAt(0)).setTypeface(typeface);
        ((TextView) toolbar.getChildAt(0)).setTextSize(22);


        // An empty cache means nothing was loaded yet, or an earlier load failed on its very first
        // image, and either way a fresh load starts. A partial cache, say 5 of 16 images, counts
        // as loaded and is reused as is.
        if(AppData.backgroundBitmaps.size()==0){
            loadTask = new LoadBackgroundsTask();
            loadTask.execute();
        }
        else{
            BackgroundAdapter backgroundAdapter=new BackgroundAdapter(getApplicationContext(),AppData.backgroundBitmaps);
            backgroundGrid.setAdapter(backgroundAdapter);
        }
        backgroundGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int selectedPosition, long id) {
                try {
                    // Photo backgrounds are switched off and preset backgrounds on, then the grid
                    // position is saved as the chosen index. Because loading stops at the first
                    // failure, position 3 is always provider image 3. Finishing here keeps back on
                    // the next screen from returning to this grid.
                    PrefHelper.saveBoolean("pref_bg_photo_enabled", false,activity);
                    PrefHelper.saveBoolean("pref_bg_enabled", true,activity);
                    PrefHelper.saveInt("pref_bg_selected_position", selectedPosition,activity);
                    Intent intent=new Intent(activity,SetBlurBackgroundActivity.class);
                    startActivity(intent);
                    finish();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }


    private void initViews(){
        toolbar=findViewById(R.id.background_toolbar);
        backgroundGrid=findViewById(R.id.gvBackground);
    }

    @Override
    public void onBackPressed() {
        finish();

    }

    @Override
    protected void onDestroy() {
        // The task goes on and fills the cache, but its dialog must not outlive this window.
        if (loadTask != null) {
            loadTask.progressDialog.dismiss();
        }
        // Releases the native ad; the fallback AdView exists only if onError ran, hence its null
        // check.
        nativeAd.destroy();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }




    /**
     * Async task loading the background bitmaps on a separate thread
     */
    private class LoadBackgroundsTask extends AsyncTask<Object, Object, ArrayList<Bitmap>> {

        /**
         * Created in onPreExecute on the main thread; onDestroy reaches into this field to close
         * it if the window goes away first.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the activity rather than the application context, since a dialog needs a
            // window to attach to.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait a moment...");
            progressDialog.show();
            // Neither back nor outside taps close it, so the grid cannot be used until showBitmaps
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected ArrayList<Bitmap> doInBackground(Object... voids) {

            return loadBitmaps(voids);
        }

        protected ArrayList<Bitmap> loadBitmaps(Object... voids) {
            // Loads indexes 0 to 15 into this task's own list; showBitmaps hands it to the shared
            // static list on the main thread.
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            // Index i goes straight to the provider, so list position i holds provider image i.
            for (int i = 0; i <16; i++) {
                try {
                    Bitmap bitmap=bitmapProvider.getBackgroundBitmap(i);
                    bitmaps.add(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    // keep the bitmaps loaded so far
                    break;
                }
            }

            // Empty if index 0 failed. The cache then stays empty and the next visit retries the
            // load.
            return bitmaps;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
            // Runs on the main thread, which is why it may touch the shared static list and the
            // grid.
            showBitmaps(bitmaps);
        }

        protected void showBitmaps(ArrayList<Bitmap> bitmaps) {
            if (bitmaps != null ) {
                // A task of an earlier instance, e.g. one before a rotation, may have filled it.
                if (AppData.backgroundBitmaps.isEmpty()) {
                    AppData.backgroundBitmaps.addAll(bitmaps);
                }
                // Binds the shared list rather than this task's own, so an earlier task's result
                // wins when both exist.
                BackgroundAdapter backgroundAdapter=new BackgroundAdapter(activity,AppData.backgroundBitmaps);
                backgroundGrid.setAdapter(backgroundAdapter);
            }
            else {

                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
            // The check covers onDestroy having already dismissed the dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Customized adapter to show the background bitmaps in a grid
     */
    public class BackgroundAdapter extends BaseAdapter {

        Context context;
        ArrayList<Bitmap> bitmaps;
        private LayoutInflater inflater = null;

        public BackgroundAdapter(Context context, ArrayList<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return bitmaps.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the bitmap; the click handler uses the position as
            // the selection index.
            return position;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;

            if (convertView == null) {
                imageView = new ImageView(getApplicationContext());
                // Each tile spans its column and is half the screen tall. For example, a 1920 px
                // screen gives 960 px tiles.
                imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 2));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setPadding(5, 5, 5, 5);
            } else {
                // A recycled tile keeps its size and padding and only gets a new image below.
                imageView = (ImageView) convertView;
            }
            Bitmap bitmap = bitmaps.get(position);
            // Each call makes a new half-size copy, for example 540x960 from a 1080x1920 bitmap,
            // and leaves the cached bitmap untouched. A null entry leaves a recycled tile showing
            // its previous image.
            if (bitmap != null)
                imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true));

            return imageView;
        }
    }
    private void initNativeAd() {
        // Instantiate a native banner ad object.
        nativeAd = new NativeBannerAd(this, getString(R.string.FB_NATIVE_BANNER_AD_PUB_ID));

        // The callbacks decide which ad is shown: onAdLoaded fills the native slot, while onError
        // switches to the banner AdView.
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                Log.e("TAG", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                Log.e("TAG", "Native ad failed to load: " + adError.getErrorMessage());
                // The fallback banner is looked up only here, so adView stays null unless the
                // native ad fails.
                adView=findViewById(R.id.banner_adView);
                adView.setVisibility(View.VISIBLE);
                adView.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Log.d("TAG", "Native ad is loaded and ready to be displayed!");
                // Ignores callbacks for any ad object other than the current one.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                populateNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                Log.d("TAG", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Log.d("TAG", "Native ad impression logged!");
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }
    private void populateNativeAd(NativeBannerAd nativeAd) {
        // Clears an earlier registration so the ad can be registered against the newly inflated
        // view.
        nativeAd.unregisterView();
        adContainer = findViewById(R.id.native_banner_ad_container);
        // Inflated with attachToRoot false so the container's layout params apply, then added by
        // hand. Each call adds another unit to the container.
        nativeAdView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ad_unit_nb, adContainer, false);
        adContainer.addView(nativeAdView);
        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);
        // Create native UI using the ad metadata.
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
        // Set the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the row does not shift.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and button are passed as clickable; the icon is passed separately below.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                nativeAdView,
                nativeAdIcon,
                clickableViews);
    }

}
