/*
 * Shows the current background image and lets the user pick a blur strength with a seek bar, then
 * stores that radius under prf_set_blur_radious. The source bitmap is loaded once in onCreate:
 * from the photo path when pref_bg_photo_enabled is set, and from the built-in theme backgrounds
 * otherwise. Every blur is computed from that unmodified source. Leaving by Done or Back both
 * request an interstitial ad, which appears only after it has loaded.
 */
package dream.villa.knock.lock.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;

import dream.villa.knock.lock.MitUtils.encryptedimage.ThemeDrawables;
import dream.villa.knock.lock.R;
import dream.villa.knock.lock.utils.BitmapLoader;
import dream.villa.knock.lock.utils.BlurBuilder;
import dream.villa.knock.lock.utils.PrefHelper;

public class SetBlurBackgroundActivity extends AppCompatActivity implements View.OnClickListener {
    SeekBar blurSeekBar;
    ImageView backgroundView, doneButton;
    /**
     * Never replaced after loadBackground, so each blur starts from the original image rather than
     * from a previous blur.
     */
    Bitmap sourceBitmap;
    ThemeDrawables backgroundProvider;
    /**
     * loadBackground passes this to PrefHelper, so it must be set before that call.
     */
    Activity activity;
    /**
     * Stays 0 until the seek bar is first released, so pressing Done without touching the bar
     * saves 0.
     */
    int blurRadius = 0;
    InterstitialAd interstitialAd;
    AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_setblurbackground);

        bindViews();
        // Must precede loadBackground, which reads preferences through this field.
        activity = this;
        adRequest = new AdRequest.Builder()
                .build();
        // Needed before loadBackground, which asks it for the built-in background bitmap.
        backgroundProvider = new ThemeDrawables(this);
        loadBackground();
        setupSeekBar();
    }

    private void bindViews() {
        blurSeekBar = findViewById(R.id.seekbar_blur);
        backgroundView = findViewById(R.id.imageview_Background);
        doneButton = findViewById(R.id.btn_Done);
        doneButton.setOnClickListener(this);
    }


    private void loadBackground() {
        boolean customPhotoEnabled = PrefHelper.loadBoolean("pref_bg_photo_enabled", activity);
        boolean defaultBGEnabled = PrefHelper.loadBoolean("pref_bg_enabled", activity);
        int selectedPosition;
        // The custom photo wins whenever its flag is set, regardless of pref_bg_enabled. Both
        // remaining branches load the built-in background at the saved position.
        if (customPhotoEnabled) {
            String imageFilePath = PrefHelper.loadString("pref_bg_photo_uri", activity);
            // The stored path string is parsed into a Uri before BitmapLoader receives it.
            sourceBitmap = BitmapLoader.load(Uri.parse(imageFilePath));
            backgroundView.setImageBitmap(sourceBitmap);
        } else if (defaultBGEnabled) {
            selectedPosition = PrefHelper.loadInt("pref_bg_selected_position", activity);
            sourceBitmap = backgroundProvider.getBackgroundBitmap(selectedPosition);
            backgroundView.setImageBitmap(sourceBitmap);
        } else {
            selectedPosition = PrefHelper.loadInt("pref_bg_selected_position", activity);
            sourceBitmap = backgroundProvider.getBackgroundBitmap(selectedPosition);
            backgroundView.setImageBitmap(sourceBitmap);
        }
    }

    private void setupSeekBar() {
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The blur is computed only when the user lets go, not on every progress step, so
                // one drag costs one blur.
                blurRadius = blurSeekBar.getProgress();

                // A radius of 0 shows the source bitmap itself without going through BlurBuilder.
                if (blurRadius > 0) {

                    Bitmap blurredBitmap = BlurBuilder
                            .with(getApplicationContext())
                            .setScale(200F)
                            .setRadius(blurRadius)
                            .blur(sourceBitmap);
                    backgroundView.setImageBitmap(blurredBitmap);
                } else {
                    backgroundView.setImageBitmap(sourceBitmap);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_Done) {
            // Saves the value read at the last release of the bar, which matches the image on
            // screen.
            PrefHelper.saveInt("prf_set_blur_radious", blurRadius, activity);
            Toast.makeText(getApplicationContext(), "Set Background Successfully", Toast.LENGTH_SHORT).show();
            // The ad loads asynchronously, so finish() runs straight away and the ad is shown
            // later from its listener.
            showInterstitialAd();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already closes the screen; the ad request is still sent because it
        // is built on the application context.
        super.onBackPressed();
        showInterstitialAd();
        finish();
    }

    public void showInterstitialAd() {

        // A new interstitial is created on every call, using the application context rather than
        // this activity.
        interstitialAd = new InterstitialAd(getApplicationContext(), "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            // Shows the interstitial as soon as it has loaded
            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }
}
