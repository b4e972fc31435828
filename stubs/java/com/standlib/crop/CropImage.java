// Stand-in for the image-crop library's entry point (com.standlib.crop.CropImage): only the
// members SetMyPhotoActivity calls, under the names it calls them. a(Uri) builds a crop
// request that starts CropImageActivity for result 203; a(Intent) reads its result.
package com.standlib.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE_URI = "crop_source_uri";
    static final String EXTRA_ASPECT_X = "crop_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_aspect_y";
    static final String EXTRA_FIXED_ASPECT = "crop_fixed_aspect";

    public static Builder a(Uri source) {
        return new Builder(source);
    }

    public static ActivityResult a(Intent data) {
        return new ActivityResult(data == null ? null : data.getData());
    }

    public static class Builder {
        private Uri source;
        private int aspectX = 1;
        private int aspectY = 1;
        private boolean fixedAspect;

        Builder(Uri source) {
            this.source = source;
        }

        // Guidelines mode; the stand-in has no crop view to draw them on.
        public Builder a(CropImageView.c guidelines) {
            return this;
        }

        // A flag of the crop view's; the stand-in has no crop view to apply it to.
        public Builder c(boolean flag) {
            return this;
        }

        // Aspect ratio x:y.
        public Builder a(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        // Whether the aspect ratio is fixed.
        public Builder d(boolean fixedAspect) {
            this.fixedAspect = fixedAspect;
            return this;
        }

        public void a(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE_URI, source);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            intent.putExtra(EXTRA_FIXED_ASPECT, fixedAspect);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {
        private Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        // The cropped image's file uri.
        public Uri c() {
            return uri;
        }
    }
}
