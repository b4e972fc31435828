package dream.villa.knock.lock.MitUtils.AdsGridServiceUtils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * sizeOf and the maximum size are both in kilobytes; mixing units would change how many bitmaps
 * fit.
 */
public class BitmapLruCache extends LruCache<String, Bitmap>
        implements ImageLoader.ImageCache {

    /**
     * Returns the size of the entry for key and value in kilobytes.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return getBitmapSizeKb(key, value);
    }

    /**
     * Creates a cache with the default size as a fraction of the max available
     * VM memory.
     */
    public BitmapLruCache() {
        this(getDefaultCacheSize());
    }

    public BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    /**
     * Returns a cache size in kilobytes equal to one eighth of the max VM memory.
     */
    public static int getDefaultCacheSize() {
        // Example: a 256 MB heap gives 262144 KB, so the cache holds up to 32768 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        return maxMemory / 8;
    }

    /**
     * Measures the size of the bitmap in KB
     */
    protected int getBitmapSizeKb(String key, Bitmap bitmap) {
        // Example: a 100x100 ARGB_8888 bitmap has 400-byte rows, so 40000 / 1024 = 39 KB; integer
        // division rounds down.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

}
