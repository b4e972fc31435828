/*
 * Sends the user to the system screen that lets this package draw over other apps. When that
 * screen returns and the permission is present, it records the grant through AppSettings and
 * closes itself. If the permission is still missing on return, the activity stays open with no
 * content set.
 */
package dream.villa.knock.lock.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;

import dream.villa.knock.lock.utils.AppSettings;

public class PermissionActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));

        // Request code 123 ties the returned result to the check in onActivityResult.
        startActivityForResult(i, 123);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Settings.canDrawOverlays needs API 23, which the TargetApi annotation marks.
        if (requestCode == 123)
            if (Settings.canDrawOverlays(this)) {

                AppSettings.getInstance(this).getPrefs().setOverlayPermissionGranted(true);
                finish();
            }
    }
}
