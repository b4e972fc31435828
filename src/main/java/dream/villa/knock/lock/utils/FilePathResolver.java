package dream.villa.knock.lock.utils;

import android.content.Context;

import java.io.File;

/**
 * Turns the cropped image's path into the absolute file path that BitmapLoader reads.
 */
public class FilePathResolver {

    public static String resolve(Context context, String path) {
        return new File(path).getAbsolutePath();
    }
}
