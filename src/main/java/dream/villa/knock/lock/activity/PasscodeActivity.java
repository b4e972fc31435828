/*
 * Collects the first entry of a passcode from four digit buttons. The real characters go into
 * passcodeBuffer, and a parallel string of asterisks goes into maskBuffer, which is the only thing
 * displayed. Each digit press appends to both buffers, then updateButtonStates decides which
 * buttons are enabled. Retry clears everything. Continue saves the entry under pref_firstpassword
 * and opens PasswordConfirmActivity, which compares its own entry against that saved value. A
 * banner ad is set up before the views are bound, and only when a network is reported available.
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

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import dream.villa.knock.lock.R;
import dream.villa.knock.lock.utils.PrefHelper;

public class PasscodeActivity extends AppCompatActivity implements View.OnClickListener
        {
    ImageView retryButton, continueButton;
    Toolbar toolbar;
    Button oneCodeButton, twoCodeButton, threeCodeButton, fourCodeButton;
    /**
     * The two buffers change together on every press: passcodeBuffer gains the pressed button's
     * text and maskBuffer gains one asterisk.
     */
    StringBuffer passcodeBuffer, maskBuffer;
    TextView displayText;
    /**
     * Stays null when setupBannerAd finds no network, which is why onDestroy checks it.
     */
    AdView adView;
    /**
     * Assigned only inside the Facebook banner's error callback.
     */
    com.google.android.gms.ads.AdView adMobView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings precede setContentView because requestWindowFeature throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_passcode);
        setupBannerAd();
        bindViews();
        // bindViews must already have run so that toolbar is not null here.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Set Passcode");
            toolbar.setNavigationIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PasscodeActivity.this.finish();
                }
            });
        }
        // The cast relies on the toolbar's first child being the title TextView created by the
        // setTitle call above.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "kartikab.ttf");
        ((TextView) toolbar.getChildAt(0)).setTypeface(typeFace);
        ((TextView) toolbar.getChildAt(0)).setTextSize(22);
        // The buffers are created before onCreate returns, and clicks can only be delivered after
        // that, so the first append always finds them.
        passcodeBuffer = new StringBuffer();
        maskBuffer = new StringBuffer();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.passcode_toolbar);
        oneCodeButton = findViewById(R.id.btn_onecode_passcode);
        twoCodeButton = findViewById(R.id.btn_twocode_passcode);
        threeCodeButton = findViewById(R.id.btn_threecode_passcode);
        fourCodeButton = findViewById(R.id.btn_fourcode_passcode);
        retryButton = findViewById(R.id.btn_retry_passcode);
        continueButton = findViewById(R.id.btn_continue_passcode);
        displayText = findViewById(R.id.txt_displaycode);


        oneCodeButton.setOnClickListener(this);
        twoCodeButton.setOnClickListener(this);
        threeCodeButton.setOnClickListener(this);
        fourCodeButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Digit cases append the button's own label, so the stored passcode is whatever text the
        // layout gives those four buttons.
        switch (v.getId()) {

            case R.id.btn_onecode_passcode:

                passcodeBuffer.append(oneCodeButton.getText().toString());
                maskBuffer.append("*");
                displayText.setText(maskBuffer.toString());
                updateButtonStates();
                break;

            case R.id.btn_twocode_passcode:

                passcodeBuffer.append(twoCodeButton.getText().toString());
                maskBuffer.append("*");
                displayText.setText(maskBuffer.toString());
                updateButtonStates();
                break;
            case R.id.btn_threecode_passcode:

                passcodeBuffer.append(threeCodeButton.getText().toString());
                maskBuffer.append("*");
                displayText.setText(maskBuffer.toString());
                updateButtonStates();
                break;
            case R.id.btn_fourcode_passcode:

                passcodeBuffer.append(fourCodeButton.getText().toString());
                maskBuffer.append("*");
                displayText.setText(maskBuffer.toString());
                updateButtonStates();
                break;
            case R.id.btn_retry_passcode:

                resetPasscode();
                break;
            case R.id.btn_continue_passcode:
                // Guards against saving an empty passcode. This screen is not finished, so it
                // stays beneath the confirm screen and Back from there returns here.
                if (passcodeBuffer.length() != 0) {

                    PrefHelper.saveString("pref_firstpassword", passcodeBuffer.toString(), getApplicationContext());
                    Intent intent = new Intent(getApplicationContext(), PasswordConfirmActivity.class);
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * Does nothing when the entry is already empty. Otherwise it empties both buffers, blanks the
     * display, restores the idle continue image, disables continue and re-enables all four digits.
     * This undoes what updateButtonStates did.
     */
    private void resetPasscode() {
        if (passcodeBuffer.length() != 0) {

            passcodeBuffer.setLength(0);
            maskBuffer.setLength(0);
            displayText.setText("");
            continueButton.setImageResource(R.drawable.ic_continue);
            continueButton.setEnabled(false);
            oneCodeButton.setEnabled(true);
            twoCodeButton.setEnabled(true);
            threeCodeButton.setEnabled(true);
            fourCodeButton.setEnabled(true);

        }
    }

    private void updateButtonStates() {

        // At eight characters all four digits are disabled, so the entry can grow no further,
        // while continue stays enabled from the previous press. Every shorter length takes the
        // second branch, since a length is never negative. For example, after one press the length
        // is 1 and continue switches to ic_continue_press.
        if (passcodeBuffer.length() == 8) {
            oneCodeButton.setEnabled(false);
            twoCodeButton.setEnabled(false);
            threeCodeButton.setEnabled(false);
            fourCodeButton.setEnabled(false);
        } else if (passcodeBuffer.length() >= 0) {

            continueButton.setImageResource(R.drawable.ic_continue_press);
            continueButton.setEnabled(true);
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // adView is null when no network was found at start-up, hence the check.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void setupBannerAd() {
        RelativeLayout bannerContainer = findViewById(R.id.adViewContainer_Banner);

        // Without a network the container is hidden and no ad objects are created.
        if (isNetworkAvailable()) {

            bannerContainer.setVisibility(View.VISIBLE);
            adView = new AdView(this, getString(R.string.FB_BANNER_AD_PUB_ID), AdSize.BANNER_HEIGHT_50);
            bannerContainer.addView(adView);
            // The listener is attached before loadAd at the end of this branch, so an early
            // failure still reaches the fallback.
            adView.setAdListener(new AdListener() {
                // Falls back to the AdMob banner when the Facebook banner fails
                @Override
                public void onError(Ad ad, AdError adError) {
                    // The AdMob view is looked up only on this failure path and made visible
                    // before its request is sent.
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
     * True while the active network is connected or still connecting; a null NetworkInfo means
     * there is no active network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
