// Stand-in for the AdMob banner view (com.google.android.gms.ads.AdView): a plain
// TextView that shows "Test ad" once an ad is requested, until it is destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setText("Test ad");
    }

    public void destroy() {
        setText(null);
    }
}
