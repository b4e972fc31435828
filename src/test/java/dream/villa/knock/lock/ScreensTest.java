package dream.villa.knock.lock;

import android.app.Activity;

import dream.villa.knock.lock.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import dream.villa.knock.lock.activity.BackgroundActivity;
import dream.villa.knock.lock.activity.BackupPinActivity;
import dream.villa.knock.lock.activity.MainActivity;
import dream.villa.knock.lock.activity.PasscodeActivity;
import dream.villa.knock.lock.activity.PasswordConfirmActivity;
import dream.villa.knock.lock.activity.PermissionActivity;
import dream.villa.knock.lock.activity.SetBlurBackgroundActivity;
import dream.villa.knock.lock.activity.SetMyPhotoActivity;
import dream.villa.knock.lock.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

/**
 * Every activity of the manifest opens through its own onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenOpens() {
        Class<?>[] screens = {MainActivity.class, SettingActivity.class, PasscodeActivity.class,
                PasswordConfirmActivity.class, BackupPinActivity.class, BackgroundActivity.class,
                SetBlurBackgroundActivity.class, SetMyPhotoActivity.class, PermissionActivity.class,
                TrendingAppActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView());
        }
    }
}
