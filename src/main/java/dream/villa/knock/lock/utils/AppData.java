package dream.villa.knock.lock.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Shared app-wide values: the store's web URL prefix and the cache of background bitmaps.
 */
public class AppData {

    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=";

    public static ArrayList<Bitmap> backgroundBitmaps = new ArrayList<>();
}
