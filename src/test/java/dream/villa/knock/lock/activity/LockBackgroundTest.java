package dream.villa.knock.lock.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.standlib.crop.CropImageActivity;

import dream.villa.knock.lock.MainLooper;
import dream.villa.knock.lock.MitUtils.encryptedimage.ThemeDrawables;
import dream.villa.knock.lock.R;
import dream.villa.knock.lock.utils.AppData;
import dream.villa.knock.lock.utils.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock background: a decrypted preset from the grid, an own cropped photo, then the blur.
 */
@RunWith(RobolectricTestRunner.class)
public class LockBackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static Bitmap shown(View imageView) {
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    /** bg_(i+1) is solid with hue i * 22.5 degrees. */
    private static void assertPreset(int i, Bitmap bitmap) {
        float[] hsv = new float[3];
        Color.colorToHSV(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2), hsv);
        assertEquals("preset " + i, 180f, (hsv[0] - i * 22.5f + 540f) % 360f, 3f);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A picture, red on its left half and blue on its right half, saved as PNG. */
    private File picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(width / 2, 0, width, height, blue);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void presetIsDecryptedIntoTheGridAndPicked() {
        AppData.backgroundBitmaps.clear();
        PrefHelper.saveBoolean("pref_bg_photo_enabled", true, app);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.btn_set_background).performClick();
        BackgroundActivity screen = next(setting, BackgroundActivity.class);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);

        assertTrue(MainLooper.idleUntil(() -> screen.backgroundGrid.getAdapter() != null));
        assertFalse(progress.isShowing());
        ListAdapter tiles = screen.backgroundGrid.getAdapter();
        assertEquals(16, tiles.getCount());
        for (int i = 0; i < 16; i++) {
            assertPreset(i, shown(tiles.getView(i, null, screen.backgroundGrid)));
        }
        TextView banner = screen.findViewById(R.id.banner_adView);
        // Audience Network reports its offline failure 500 ms after the load
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Test ad", banner.getText().toString());

        screen.backgroundGrid.performItemClick(tiles.getView(5, null, screen.backgroundGrid), 5, 5);
        assertFalse(PrefHelper.loadBoolean("pref_bg_photo_enabled", app));
        assertTrue(PrefHelper.loadBoolean("pref_bg_enabled", app));
        assertEquals(5, PrefHelper.loadInt("pref_bg_selected_position", app));
        assertTrue(screen.isFinishing());
        SetBlurBackgroundActivity blur = next(screen, SetBlurBackgroundActivity.class);
        assertPreset(5, shown(blur.backgroundView));

        // the next visit fills the grid from the cache at once
        BackgroundActivity again = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        assertEquals(16, again.backgroundGrid.getAdapter().getCount());
        assertEquals(16, AppData.backgroundBitmaps.size());
    }

    @Test
    public void leavingWhileLoadingClosesTheDialog() {
        AppData.backgroundBitmaps.clear();
        PausedExecutorService loader = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loader);
        ActivityController<BackgroundActivity> screen = Robolectric.buildActivity(BackgroundActivity.class).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        screen.pause().stop().destroy();
        assertFalse(progress.isShowing());
        loader.runAll();
        assertTrue(MainLooper.idleUntil(() -> AppData.backgroundBitmaps.size() == 16));
    }

    @Test
    public void blurIsShownOnReleaseAndSavedOnDone() throws Exception {
        PrefHelper.saveBoolean("pref_bg_photo_enabled", true, app);
        PrefHelper.saveString("pref_bg_photo_uri", picture("two.png", 90, 160).getPath(), app);
        SetBlurBackgroundActivity screen = Robolectric.buildActivity(SetBlurBackgroundActivity.class).setup().get();
        Bitmap source = shown(screen.backgroundView);
        assertEquals(Color.RED, source.getPixel(44, 80));
        assertEquals(Color.BLUE, source.getPixel(45, 80));

        SeekBar.OnSeekBarChangeListener bar = shadowOf(screen.blurSeekBar).getOnSeekBarChangeListener();
        screen.blurSeekBar.setProgress(12);
        bar.onStopTrackingTouch(screen.blurSeekBar);
        Bitmap blurred = shown(screen.backgroundView);
        int edge = blurred.getPixel(blurred.getWidth() / 2 + 6, blurred.getHeight() / 2);
        assertTrue(Color.red(edge) > 40 && Color.blue(edge) > 40);
        screen.blurSeekBar.setProgress(0);
        bar.onStopTrackingTouch(screen.blurSeekBar);
        assertTrue(shown(screen.backgroundView).sameAs(source));

        screen.blurSeekBar.setProgress(12);
        bar.onStopTrackingTouch(screen.blurSeekBar);
        screen.findViewById(R.id.btn_Done).performClick();
        assertEquals(12, PrefHelper.loadInt("prf_set_blur_radious", app));
        assertEquals("Set Background Successfully", ShadowToast.getTextOfLatestToast());
        assertNotNull(screen.interstitialAd);
        assertTrue(screen.isFinishing());

        SetBlurBackgroundActivity back = Robolectric.buildActivity(SetBlurBackgroundActivity.class).setup().get();
        back.onBackPressed();
        assertNotNull(back.interstitialAd);
        assertTrue(back.isFinishing());
    }

    @Test
    public void ownPhotoIsPickedCroppedAndSet() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.btn_set_my_photo).performClick();
        SetMyPhotoActivity screen = next(setting, SetMyPhotoActivity.class);
        screen.findViewById(R.id.btn_select_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1001, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri picked = Uri.fromFile(picture("picked.png", 320, 160));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        String path = PrefHelper.loadString("pref_bg_photo_uri", app);
        assertEquals(new File(app.getCacheDir(), "cropped.jpg").getAbsolutePath(), path);
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertEquals(cropped.getWidth() * 16, cropped.getHeight() * 9);
        assertTrue(((BitmapDrawable) screen.previewImage.getBackground()).getBitmap().sameAs(cropped));
        assertTrue(PrefHelper.loadBoolean("pref_bg_photo_enabled", app));
        assertFalse(PrefHelper.loadBoolean("pref_bg_enabled", app));
        assertTrue(screen.isFinishing());
        SetBlurBackgroundActivity blur = next(screen, SetBlurBackgroundActivity.class);
        assertTrue(shown(blur.backgroundView).sameAs(cropped));
    }

    @Test
    public void unreadablePhotoShowsAnError() throws Exception {
        SetMyPhotoActivity screen = Robolectric.buildActivity(SetMyPhotoActivity.class).setup().get();
        File notImage = new File(app.getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("not a picture".getBytes());
        }
        screen.findViewById(R.id.btn_select_photo).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notImage)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        assertEquals(204, shadowOf(cropper).getResultCode());
        shadowOf(screen).receiveResult(crop, 204, shadowOf(cropper).getResultIntent());
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefHelper.loadString("pref_bg_photo_uri", app));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void missingAssetGivesNullAndAnEmptyTile() {
        ThemeDrawables drawables = new ThemeDrawables(app);
        assertNull(drawables.getBackgroundBitmap(16));
        AppData.backgroundBitmaps.clear();
        AppData.backgroundBitmaps.add(drawables.getBackgroundBitmap(0));
        AppData.backgroundBitmaps.add(drawables.getBackgroundBitmap(16));
        BackgroundActivity screen = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        ListAdapter tiles = screen.backgroundGrid.getAdapter();
        assertNotNull(((ImageView) tiles.getView(0, null, screen.backgroundGrid)).getDrawable());
        assertNull(((ImageView) tiles.getView(1, null, screen.backgroundGrid)).getDrawable());
        AppData.backgroundBitmaps.clear();
    }
}
