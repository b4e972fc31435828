// Stand-in for the image-crop library's view class (com.standlib.crop.CropImageView): only
// its guidelines enum c, which SetMyPhotoActivity passes to the crop request.
package com.standlib.crop;

public class CropImageView {

    public enum c {
        ON
    }
}
