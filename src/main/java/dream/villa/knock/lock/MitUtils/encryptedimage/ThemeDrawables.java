/*
 * Loads theme images for a zero-based position by turning it into a one-based asset name and
 * decrypting that asset through EncryptedBitmapLoader. For example, position 0 becomes "bg_1.jpg",
 * and the key comes from loadMakSekure.xsdjzfrop(). Each getter picks a name prefix and an asset
 * folder, prints any load error, and returns null, or an empty or partial list, instead of
 * throwing. Pressed and focused variants are wrapped in StateListDrawables so views swap images by
 * touch state. Nothing is cached here, so each call decrypts from the assets again.
 */
package dream.villa.knock.lock.MitUtils.encryptedimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import dream.villa.knock.lock.MitUtils.LoadMakSekure;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.NoSuchPaddingException;

public class ThemeDrawables {

    Context mContext;
    LoadMakSekure loadMakSekure;

    /**
     * The key source is created once per instance and asked for the key on every load.
     */
    public ThemeDrawables( Context mContext ) {
        this.mContext = mContext;
        loadMakSekure = new LoadMakSekure(this.mContext);
    }

    /**
     * Position 2 reads "background/bg_3.jpg"; this is the only getter that uses the JPEG suffix.
     */
    public Bitmap getBackgroundBitmap(int position) {

        String themeNames = "bg_" + (position+ 1) + ImageExtensions.jpgSuffix;

        Bitmap bitmap = null;
        try {
            bitmap = EncryptedBitmapLoader.loadBitmap( mContext, themeNames, "background", loadMakSekure.xsdjzfrop() ); // Enc
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Both images are loaded before the drawable is created, so a failure on either returns null
     * rather than a half-built drawable.
     */
    public StateListDrawable getButtonDrawable(int position) {

        String themeNames = "button" + (position + 1) + ImageExtensions.pngSuffix;
        String themeHoverNames = "buttonhover"+ (position + 1) + ImageExtensions.pngSuffix;

        StateListDrawable bitmapDrawable = null;
        try {
            // Position 0 reads "button/button1.png" here and "button/buttonhover1.png" on the next
            // line.
            Bitmap bitmapDefault = EncryptedBitmapLoader.loadBitmap( mContext, themeNames, "button", loadMakSekure.xsdjzfrop() ); // Enc
            Bitmap bitmapHover = EncryptedBitmapLoader.loadBitmap( mContext, themeHoverNames, "button", loadMakSekure.xsdjzfrop() ); // Enc
            bitmapDrawable = new StateListDrawable();
            bitmapDrawable.addState( new int[] { android.R.attr.state_pressed }, new BitmapDrawable( mContext.getResources(), bitmapHover ) );
            bitmapDrawable.addState( new int[] { android.R.attr.state_focused }, new BitmapDrawable( mContext.getResources(), bitmapHover ) );
            // StateListDrawable uses the first state set that matches, so this empty set must stay
            // last or it would match every state.
            bitmapDrawable.addState( new int[] {}, new BitmapDrawable( mContext.getResources(), bitmapDefault ) );
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return bitmapDrawable;

    }

    /**
     * Returns the same asset as the default state of getButtonDrawable(), as a plain bitmap.
     */
    public Bitmap getButtonBitmap(int position) {

        String themeNames = "button" + (position + 1) + ImageExtensions.pngSuffix;

        Bitmap bitmap = null;
        try {
            bitmap = EncryptedBitmapLoader.loadBitmap( mContext, themeNames, "button", loadMakSekure.xsdjzfrop() ); // Enc
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Returns only the hover image, from "button/buttonhoverN.png" where N is position + 1.
     */
    public Bitmap getButtonHoverBitmap(int position) {

        String themeNames = "buttonhover" + (position + 1) + ImageExtensions.pngSuffix;

        Bitmap bitmap = null;
        try {
            bitmap = EncryptedBitmapLoader.loadBitmap( mContext, themeNames, "button", loadMakSekure.xsdjzfrop() ); // Enc
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Frames and their masks share the "frame" folder and differ only in prefix.
     */
    public Bitmap getFrameBitmap( int position ) {

        String themeNames = "frame" + (position + 1) + ImageExtensions.pngSuffix;

        Bitmap bitmap = null;
        try {
            bitmap = EncryptedBitmapLoader.loadBitmap( mContext, themeNames, "frame", loadMakSekure.xsdjzfrop() ); // Enc
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    public Bitmap getFrameMaskBitmap( int position ) {

        // The prefix is used as written, so position 1 reads "frame/famemask2.png".
        String themeNames = "famemask" + (position + 1) + ImageExtensions.pngSuffix;

        Bitmap bitmap = null;
        try {
            bitmap = EncryptedBitmapLoader.loadBitmap( mContext, themeNames, "frame", loadMakSekure.xsdjzfrop() ); // Enc
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Position 0 reads "patternpinpasscode/patternmask1.png".
     */
    public Bitmap getPatternMaskBitmap( int position ) {

        String themeNames = "patternmask" + (position + 1) + ImageExtensions.pngSuffix;

        Bitmap bitmap = null;
        try {
            bitmap = EncryptedBitmapLoader.loadBitmap( mContext, themeNames, "patternpinpasscode", loadMakSekure.xsdjzfrop() ); // Enc
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Reads from the "photopasscode" folder with the "mask" prefix.
     */
    public Bitmap getMaskBitmap( int position ) {

        String themeNames = "mask" + (position + 1) + ImageExtensions.pngSuffix;

        Bitmap bitmap = null;
        try {
            bitmap = EncryptedBitmapLoader.loadBitmap( mContext, themeNames, "photopasscode", loadMakSekure.xsdjzfrop() ); // Enc
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Reads from the "photopasscode" folder with the "maskpasscode" prefix.
     */
    public Bitmap getMaskPasscodeBitmap(int position) {

        String themeNames = "maskpasscode" + (position + 1) + ImageExtensions.pngSuffix;

        Bitmap bitmap = null;
        try {
            bitmap = EncryptedBitmapLoader.loadBitmap( mContext, themeNames, "photopasscode", loadMakSekure.xsdjzfrop() ); // Enc
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Uses the same file name as getMaskPasscodeBitmap(); the size variant is chosen by the
     * "largephotopasscode" folder, not by the name.
     */
    public Bitmap getLargeMaskPasscodeBitmap(int position) {

        String themeNames = "maskpasscode" + (position + 1) + ImageExtensions.pngSuffix;

        Bitmap bitmap = null;
        try {
            bitmap = EncryptedBitmapLoader.loadBitmap( mContext, themeNames, "largephotopasscode", loadMakSekure.xsdjzfrop() ); // Enc
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Same name again, taken from the "smallphotopasscode" folder.
     */
    public Bitmap getSmallMaskPasscodeBitmap(int position) {

        String themeNames = "maskpasscode" + (position + 1) + ImageExtensions.pngSuffix;

        Bitmap bitmap = null;
        try {
            bitmap = EncryptedBitmapLoader.loadBitmap( mContext, themeNames, "smallphotopasscode", loadMakSekure.xsdjzfrop() ); // Enc
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Only the pressed and focused states are set, with no empty state set, so in any other state
     * the drawable shows no image.
     */
    public StateListDrawable getMaskPasscodeHoverDrawable(int position ) {

        String themeNames = "maskpasscodehover" + (position + 1) + ImageExtensions.pngSuffix;

        StateListDrawable bitmapDrawable = null;

        try {
            Bitmap bitmap = EncryptedBitmapLoader.loadBitmap( mContext, themeNames, "photopasscode", loadMakSekure.xsdjzfrop() ); // Enc
            bitmapDrawable = new StateListDrawable();
            bitmapDrawable.addState( new int[] {android.R.attr.state_pressed }, new BitmapDrawable( mContext.getResources(), bitmap ) );
            bitmapDrawable.addState( new int[] {android.R.attr.state_focused}, new BitmapDrawable( mContext.getResources(), bitmap ) );
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }

        return bitmapDrawable;
    }

    /**
     * Returns the same asset as the default state of getShapeDrawable().
     */
    public Bitmap getShapeBitmap(int position) {

        String themeNames = "shape" + (position + 1) + ImageExtensions.pngSuffix;

        Bitmap bitmap = null;
        try {
            bitmap = EncryptedBitmapLoader.loadBitmap( mContext, themeNames, "shape", loadMakSekure.xsdjzfrop() ); // Enc
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Built like getButtonDrawable(), but from the "shape" folder with the "shape" and
     * "shapehover" prefixes.
     */
    public StateListDrawable getShapeDrawable(int position) {

        String themeNames = "shape" + (position + 1) + ImageExtensions.pngSuffix;
        String themeHoverNames = "shapehover"+ (position + 1) + ImageExtensions.pngSuffix;

        StateListDrawable bitmapDrawable = null;
        try {
            Bitmap bitmapDefault = EncryptedBitmapLoader.loadBitmap( mContext, themeNames, "shape", loadMakSekure.xsdjzfrop() ); // Enc
            Bitmap bitmapHover = EncryptedBitmapLoader.loadBitmap( mContext, themeHoverNames, "shape", loadMakSekure.xsdjzfrop() ); // Enc
            bitmapDrawable = new StateListDrawable();
            bitmapDrawable.addState( new int[] { android.R.attr.state_pressed }, new BitmapDrawable( mContext.getResources(), bitmapHover ) );
            bitmapDrawable.addState( new int[] { android.R.attr.state_focused }, new BitmapDrawable( mContext.getResources(), bitmapHover ) );
            // Kept last for the same first-match reason as in getButtonDrawable().
            bitmapDrawable.addState( new int[] {}, new BitmapDrawable( mContext.getResources(), bitmapDefault ) );
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return bitmapDrawable;

    }

    /**
     * Position 0 reads "shape/shapehover1.png".
     */
    public Bitmap getShapeHoverBitmap(int position) {

        String themeNames = "shapehover" + (position + 1) + ImageExtensions.pngSuffix;

        Bitmap bitmap = null;
        try {
            bitmap = EncryptedBitmapLoader.loadBitmap( mContext, themeNames, "shape", loadMakSekure.xsdjzfrop() ); // Enc
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reads "heartmaskN.png" from the "heartpolygonpasscode" folder.
     */
    public Bitmap getHeartMaskBitmap(int position) {

        String themeNames = "heartmask" + (position + 1) + ImageExtensions.pngSuffix;

        Bitmap bitmap = null;
        try {
            bitmap = EncryptedBitmapLoader.loadBitmap( mContext, themeNames, "heartpolygonpasscode", loadMakSekure.xsdjzfrop() ); // Enc
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Positions 0 through 8 each select a frame-set prefix, and any other position leaves the
     * prefix empty.
     */
    public ArrayList<Bitmap> getFrameBitmaps(int position) {
        String stringTheme = "";
        ArrayList<Bitmap> bitmapFrames = new ArrayList<>();
        try {

            // For example, position 3 selects "heartframe", which loads "heartframe0.png" through
            // "heartframe9.png".
            if( position == 0 ) {
                stringTheme = "singroundframe";
            } else if( position == 1 ) {
                stringTheme = "flowerframe";
            } else if( position == 2 ) {
                stringTheme = "singframe";
            } else if( position == 3 ) {
                stringTheme = "heartframe";
            } else if( position == 4 ) {
                stringTheme = "pointstarframe";
            } else if( position == 5 ) {
                stringTheme = "roundframe";
            } else if( position == 6 ) {
                stringTheme = "diamondframe";
            } else if( position == 7 ) {
                stringTheme = "diamondcardframe";
            } else if( position == 8 ) {
                stringTheme = "starframe";
            }

            // The bound is inclusive, so ten frames numbered 0 to 9 are loaded, counted from 0
            // rather than position + 1. A load error stops the loop and returns the frames read so
            // far.
            for( int i = 0; i <= 9; i++ ) {
                String frameName = stringTheme + i + ImageExtensions.pngSuffix;
                bitmapFrames.add( EncryptedBitmapLoader.loadBitmap( mContext, frameName, "heartpolygonpasscode", loadMakSekure.xsdjzfrop() ) ); // Enc
            }
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return bitmapFrames;

    }

    /**
     * Reads "shapehoverN.png" from the "heartpolygonpasscode" folder and, like
     * getMaskPasscodeHoverDrawable(), sets only the pressed and focused states.
     */
    public StateListDrawable getShapeHoverDrawable(int position ) {

        String themeNames = "shapehover" + (position + 1) + ImageExtensions.pngSuffix;

        StateListDrawable bitmapDrawable = null;

        try {
            Bitmap bitmap = EncryptedBitmapLoader.loadBitmap( mContext, themeNames, "heartpolygonpasscode", loadMakSekure.xsdjzfrop() ); // Enc
            bitmapDrawable = new StateListDrawable();
            bitmapDrawable.addState( new int[] {android.R.attr.state_pressed }, new BitmapDrawable( mContext.getResources(), bitmap ) );
            bitmapDrawable.addState( new int[] {android.R.attr.state_focused}, new BitmapDrawable( mContext.getResources(), bitmap ) );
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }

        return bitmapDrawable;
    }


}
