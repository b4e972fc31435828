/*
 * Text view that switches to a font file from the app's assets whenever it is built with XML
 * attributes, as when inflated from a layout.
 */
package dream.villa.knock.lock.MitUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import dream.villa.knock.lock.R;

public class AdsTextFont extends AppCompatTextView {

    public AdsTextFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(attrs);
    }

    public AdsTextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(attrs);
    }

    public AdsTextFont(Context context) {
        super(context);
        // Built from code without attributes, so the default typeface is kept.
        setCustomFont(null);
    }

    private void setCustomFont(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);
            // A new Typeface is created from the asset for every inflated view; if the asset is
            // missing, createFromAsset throws and inflation fails.
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Typo Quik Bold_Demo.otf"));
            // Returns the styled-attribute array to its pool; it must not be used afterwards.
            arr.recycle();
        }
    }
}
