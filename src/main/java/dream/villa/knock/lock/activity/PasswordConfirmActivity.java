/*
 * Takes a second entry of the passcode, using the same four-digit, masked-display mechanics as the
 * first-entry screen, and checks it against the value stored under pref_firstpassword. A match
 * stores the entry again under pref_confirmpassword and opens BackupPinActivity. A mismatch wipes
 * the entry, re-enables the digits and shows a toast, leaving this screen open for another try.
 * Retry, the eight-character limit and the banner-ad fallback behave as on the first screen, with
 * this layout's own view ids.
 */
package dream.villa.knock.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import dream.villa.knock.lock.R;
import dream.villa.knock.lock.utils.PrefHelper;

public class PasswordConfirmActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView retryButton, finishButton;
    Button oneCodeButton, twoCodeButton, threeCodeButton, fourCodeButton;
    /**
     * As on the first screen, passcodeBuffer holds the button labels, and maskBuffer holds one
     * asterisk per press and is all that is displayed.
     */
    StringBuffer passcodeBuffer, maskBuffer;
    TextView displayText;
    Toolbar toolbar;
    /**
     * Null when no network was found, which onDestroy checks.
     */
    AdView adView;
    /**
     * Assigned only from the Facebook banner's error callback.
     */
    com.google.android.gms.ads.AdView adMobView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, after which requesting a window feature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_passwordconfirm);

        // Only the banner container is looked up inside setupBannerAd, so running it before
        // bindViews is fine.
        setupBannerAd();

        // Must run before setSupportActionBar so that toolbar is assigned.
        bindViews();
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Confirm Passcode");

            toolbar.setNavigationIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PasswordConfirmActivity.this.finish();
                }
            });
        }

        // Relies on the toolbar's first child being the title TextView produced by setTitle above.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "kartikab.ttf");
        ((TextView) toolbar.getChildAt(0)).setTypeface(typeFace);
        ((TextView) toolbar.getChildAt(0)).setTextSize(22);
        passcodeBuffer = new StringBuffer();
        maskBuffer = new StringBuffer();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.confirm_passcode_toolbar);
        oneCodeButton = findViewById(R.id.btn_onecode_confirm);
        twoCodeButton = findViewById(R.id.btn_twocode_confirm);
        threeCodeButton = findViewById(R.id.btn_threecode_confirm);
        fourCodeButton = findViewById(R.id.btn_fourcode_confirm);
        retryButton = findViewById(R.id.btn_retry_confirm);
        finishButton = findViewById(R.id.btn_finish_confirm);
        displayText = findViewById(R.id.txt_displaycodeCONFIRM);

        oneCodeButton.setOnClickListener(this);
        twoCodeButton.setOnClickListener(this);
        threeCodeButton.setOnClickListener(this);
        fourCodeButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each digit case appends the button's label and one asterisk, then lets
        // updateButtonStates enable finish or lock the digits at eight characters.
        switch (v.getId()) {

            case R.id.btn_onecode_confirm:
                passcodeBuffer.append(oneCodeButton.getText().toString());
                maskBuffer.append("*");
                displayText.setText(maskBuffer.toString());
                updateButtonStates();
                break;

            case R.id.btn_twocode_confirm:

                passcodeBuffer.append(twoCodeButton.getText().toString());
                maskBuffer.append("*");
                displayText.setText(maskBuffer.toString());

                updateButtonStates();
                break;
            case R.id.btn_threecode_confirm:

                passcodeBuffer.append(threeCodeButton.getText().toString());
                maskBuffer.append("*");
                displayText.setText(maskBuffer.toString());
                updateButtonStates();
                break;
            case R.id.btn_fourcode_confirm:

                passcodeBuffer.append(fourCodeButton.getText().toString());
                maskBuffer.append("*");
                displayText.setText(maskBuffer.toString());
                updateButtonStates();
                break;
            case R.id.btn_retry_confirm:
                resetConfirm();
                break;
            case R.id.btn_finish_confirm:

                // The first entry is read back from preferences rather than passed in the intent,
                // so the first screen's continue button must have saved it. The comparison is
                // exact string equality: "1234" against "1243" fails, and so does the prefix
                // "123".
                String previousFirstPasscode = PrefHelper.loadString("pref_firstpassword", getApplicationContext());
                if (previousFirstPasscode.equals(passcodeBuffer.toString())) {

                    // The same value is written under a second key. This screen is not finished,
                    // so it remains in the back stack beneath BackupPinActivity.
                    PrefHelper.saveString("pref_confirmpassword", passcodeBuffer.toString(), getApplicationContext());
                    startActivity(new Intent(getApplicationContext(), BackupPinActivity.class));
                } else {

                    // Clears the entry in place and re-enables the digits. Unlike resetConfirm,
                    // this path leaves the finish button's image and enabled state as they were.
                    passcodeBuffer.setLength(0);
                    maskBuffer.setLength(0);
                    displayText.setText("");
                    oneCodeButton.setEnabled(true);
                    twoCodeButton.setEnabled(true);
                    threeCodeButton.setEnabled(true);
                    fourCodeButton.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "Invalid Confirm Password", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    private void resetConfirm() {
        // Both lengths move together, so the two checks agree. An empty entry leaves every view
        // untouched, and delete(0, length) empties each buffer.
        if (passcodeBuffer.length() != 0 && maskBuffer.length() != 0) {
            passcodeBuffer.delete(0, passcodeBuffer.length());
            maskBuffer.delete(0, maskBuffer.length());

            displayText.setText("");

            finishButton.setImageResource(R.drawable.ic_finish);
            finishButton.setEnabled(false);
            oneCodeButton.setEnabled(true);
            twoCodeButton.setEnabled(true);
            threeCodeButton.setEnabled(true);
            fourCodeButton.setEnabled(true);
        }
    }

    private void updateButtonStates() {

        // Eight characters disables the digits. Any shorter length, which is every other case,
        // shows the pressed finish image and enables finish, so one digit is enough to allow a
        // check.
        if (passcodeBuffer.length() == 8) {
            oneCodeButton.setEnabled(false);
            twoCodeButton.setEnabled(false);
            threeCodeButton.setEnabled(false);
            fourCodeButton.setEnabled(false);
        } else if (passcodeBuffer.length() >= 0) {

            finishButton.setImageResource(R.drawable.ic_finish_press);
            finishButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {

        // The default back handling closes this screen and returns to the first-entry screen that
        // opened it.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Skipped when no network was available and adView was never created.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    private void setupBannerAd() {
        RelativeLayout bannerContainer = findViewById(R.id.adViewContainer_Banner);

        // With no network the container is hidden and neither ad is requested.
        if (isNetworkAvailable()) {

            bannerContainer.setVisibility(View.VISIBLE);
            adView = new AdView(this, getString(R.string.FB_BANNER_AD_PUB_ID), AdSize.BANNER_HEIGHT_50);
            bannerContainer.addView(adView);
            // The listener is set before loadAd below, so a failure on the first load still
            // triggers the fallback.
            adView.setAdListener(new AdListener() {
                // Falls back to the AdMob banner when the Facebook banner fails
                @Override
                public void onError(Ad ad, AdError adError) {
                    // The AdMob view is found and shown only on this failure path.
                    adMobView = findViewById(R.id.banner_adView);
                    adMobView.setVisibility(View.VISIBLE);
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    adMobView.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            adView.loadAd();
        } else {

            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when there is no active network; otherwise it reports whether that network is
     * connected or connecting.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
