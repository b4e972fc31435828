package dream.villa.knock.lock.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Decodes the image file named by a uri's path.
 */
public class BitmapLoader {

    public static Bitmap load(Uri uri) {
        return BitmapFactory.decodeFile(uri.getPath());
    }
}
