/*
 * Lets the user pick a gallery image, pass it through the CropImage crop screen, and make the
 * cropped file the custom background. Control runs from the gallery picker (request 1001) to
 * startCrop, then to the crop branch of onActivityResult. That branch resolves the cropped file's
 * path and previews it. It then saves the path and flags so SetBlurBackgroundActivity loads this
 * photo, and hands over to that screen while closing this one. Failures are logged, and crop
 * failures are also reported with a toast.
 */
package dream.villa.knock.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.standlib.crop.CropImage;
import com.standlib.crop.CropImageView;

import dream.villa.knock.lock.R;
import dream.villa.knock.lock.utils.BitmapLoader;
import dream.villa.knock.lock.utils.FilePathResolver;
import dream.villa.knock.lock.utils.PrefHelper;

public class SetMyPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    TextView selectButton;
    ImageView previewImage;
    /**
     * Held for the preview drawable after a successful crop.
     */
    Bitmap selectedBitmap;
    /**
     * Set to this activity in onCreate, then used for preferences and for the intent to the blur
     * screen.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, after which requesting a window feature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_set_my_photo);
        context = SetMyPhotoActivity.this;
        bindViews();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Set My Photo");
            toolbar.setNavigationIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SetMyPhotoActivity.this.finish();
                }
            });
        }
        // The cast relies on the toolbar's first child being the title TextView produced by
        // setTitle.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "kartikab.ttf");
        ((TextView) toolbar.getChildAt(0)).setTypeface(typeFace);
        ((TextView) toolbar.getChildAt(0)).setTextSize(22);
    }

    public void bindViews() {
        toolbar = findViewById(R.id.photo_toolbar);
        previewImage = findViewById(R.id.imgMyPhotoPreview);
        selectButton = findViewById(R.id.btn_select_photo);
        selectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_photo) {
            openGalleryPicker();
        }
    }

    private void openGalleryPicker() {
        try {

            // Picks from the external images collection. If no app can handle the intent, the
            // exception is logged and nothing else happens.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 1001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick skips this block. A RESULT_OK with null data throws inside the try and
        // is only logged.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            try {
                Uri imageUri = data.getData();
                startCrop(imageUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Checked separately from the pick branch because the crop screen answers under its own
        // request code.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // CropImage.a turns the returned intent into the crop result, and c() on that result
            // supplies the cropped image's Uri.
            CropImage.ActivityResult result = CropImage.a(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.c();
                    // FilePathResolver receives only the Uri's path component. Its result is the
                    // string SetBlurBackgroundActivity later parses back into a Uri.
                    String imageFilePath = FilePathResolver.resolve(getApplicationContext(), resultUri.getPath());
                    selectedBitmap = BitmapLoader.load(Uri.parse(imageFilePath));
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), selectedBitmap);
                    previewImage.setBackground(drawable);
                    // Saved only once the bitmap has loaded, so a load failure keeps the earlier
                    // path and flags.
                    PrefHelper.saveString("pref_bg_photo_uri", imageFilePath, getApplicationContext());
                    // Photo on and pref_bg_enabled off make SetBlurBackgroundActivity take its
                    // custom-photo branch.
                    PrefHelper.saveBoolean("pref_bg_photo_enabled", true, context);
                    PrefHelper.saveBoolean("pref_bg_enabled", false, context);
                    startActivity(new Intent(context, SetBlurBackgroundActivity.class));
                    // Finishing here means Back from the blur screen does not return to this
                    // picker.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Something Went Wrong", Toast.LENGTH_LONG).show();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Something Went Wrong", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The crop screen reports back under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCrop(Uri imageUri) {
        CropImage.a(imageUri)
                .a(CropImageView.c.ON)
                .c(false)
                .a(9, 16)
                .d(true)
                .a(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
