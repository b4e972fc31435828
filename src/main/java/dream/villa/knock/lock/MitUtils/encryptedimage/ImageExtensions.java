package dream.villa.knock.lock.MitUtils.encryptedimage;

/**
 * File suffixes that ThemeDrawables appends to numbered asset names.
 */
public class ImageExtensions {

    public static String jpgSuffix = ".jpg";
    public static String pngSuffix = ".png";

}
