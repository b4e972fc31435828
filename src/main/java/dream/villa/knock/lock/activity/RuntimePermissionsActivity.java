/*
 * Base activity for asking the user for dangerous runtime permissions; subclasses learn the
 * outcome through onPermissionsGranted or onPermissionsDenied. Only permissions not yet granted
 * are requested, and if none remain the granted callback fires at once without a system dialog. A
 * denied result also shows a snackbar whose action opens this app's system details page.
 */
package dream.villa.knock.lock.activity;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import dream.villa.knock.lock.R;

import java.util.ArrayList;
import java.util.List;

public abstract class RuntimePermissionsActivity extends AppCompatActivity {
    /**
     * Used by requestAppPermissions and handed back unchanged to the subclass callbacks.
     */
    public static final int REQUEST_CODE = 200;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each grant result is PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum is 0
        // only when every result was granted. For example, results {0, -1, 0} sum to -1 and take
        // the denied path.
        int permissionCheckSum = 0;
        for (int permissionCheck : grantResults) {

            permissionCheckSum += permissionCheck;
        }
        // An empty result array, which the system delivers when a request is interrupted, counts
        // as denied through the length check.
        if (grantResults.length > 0 && permissionCheckSum == PackageManager.PERMISSION_GRANTED) {

            onPermissionsGranted(requestCode);
        } else {
            try {
                // Anchored to the content root so it works whatever layout a subclass uses.
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.runtime_permission_msg), Snackbar.LENGTH_LONG)
                        .setAction("SETTING", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                final Intent i = new Intent();
                                // The app's details screen, where the denied permissions can be granted.
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.setData(Uri.parse("package:" + RuntimePermissionsActivity.this.getPackageName()));
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(i);

                            }
                        })
                        .setActionTextColor(Color.RED);

                View sbView = snackbar.getView();
                // snackbar_text is the support library's id for the message view inside a
                // snackbar.
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.CYAN);
                snackbar.show();
                // Called after show inside the same try, so an exception while building or styling
                // the snackbar is only logged and this callback is skipped.
                onPermissionsDenied(requestCode);
            } catch (Exception e) {e.printStackTrace();}

        }
    }

    public void requestPermissionsIfNeeded(String[] permissions, int requestCode) {

        String[] deniedPermissions = filterDeniedPermissions(permissions);

        if (deniedPermissions.length == 0) {
            onPermissionsGranted(requestCode);
        } else {
            int permissionCheckSum = 0;       // Sum of permission
            boolean shouldShowRequestPermissionRationale = false; // Whether show request rationale
            for (String permission : deniedPermissions) {

                // Uses the same sum rule as onRequestPermissionsResult. Every entry was just found
                // not granted, so the sum is normally negative and the system request is made. The
                // granted branch is reached only if all of them became granted between the two
                // checks.
                permissionCheckSum += ContextCompat.checkSelfPermission(this, permission);
                shouldShowRequestPermissionRationale =
                        shouldShowRequestPermissionRationale
                                || (ActivityCompat.shouldShowRequestPermissionRationale(this, permission));
            }

            if (permissionCheckSum != PackageManager.PERMISSION_GRANTED) {

                // The answer arrives in onRequestPermissionsResult with this same requestCode.
                ActivityCompat.requestPermissions(this, deniedPermissions, requestCode);
            } else {

                onPermissionsGranted(requestCode);
            }
        }
    }

    /**
     * Keeps the input order, and returns an empty array when every permission is already granted.
     */
    public String[] filterDeniedPermissions(String[] permissions) {

        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {

            int granted = ContextCompat.checkSelfPermission(getApplicationContext(),
                    permissions[i]);
            if (granted != PackageManager.PERMISSION_GRANTED) {

                deniedPermissions.add(permissions[i]);
            }
        }
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    /**
     * Storage, phone and contacts permissions are requested together under REQUEST_CODE.
     */
    public void requestAppPermissions() {
        String[] permissions = new String[]{
                permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE,
                permission.CALL_PHONE, permission.READ_CONTACTS, permission.READ_PHONE_STATE
        };

        requestPermissionsIfNeeded(permissions, REQUEST_CODE);
    }

    /**
     * Receives the requestCode given, either directly when nothing needed asking or after the user
     * granted all of them.
     */
    public abstract void onPermissionsGranted(int requestCode);

    public abstract void onPermissionsDenied(int requestCode);
}
