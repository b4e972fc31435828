package dream.villa.knock.lock.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Decodes the image file named by a uri's path; throws when it can't be read as an image.
 */
public class BitmapLoader {

    public static Bitmap load(Uri uri) {
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        if (bitmap == null) {
            throw new IllegalArgumentException("Can't decode " + uri);
        }
        return bitmap;
    }
}
