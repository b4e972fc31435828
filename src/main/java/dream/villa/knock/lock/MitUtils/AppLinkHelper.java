/*
 * Sends the user from an Activity to other apps or to their store pages. openAppPage tries a
 * market: link and falls back to the web prefix from AppData. openApp and rateApp both end up in
 * openAppPage when needed.
 */
package dream.villa.knock.lock.MitUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import dream.villa.knock.lock.R;
import dream.villa.knock.lock.utils.AppData;

/**
 * Opens apps and their store pages from an Activity.
 */
public class AppLinkHelper {

    public static void openAppPage(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppData.playStoreUrl + packageName)));
        }
    }

    public static void openApp(Activity activity, String packageName) {
        // This is null when the package is not installed or has no launcher activity, so the store
        // page is opened instead.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            openAppPage(activity, packageName);
        }
    }

    public static void rateApp(Activity activity) {
        openAppPage(activity, activity.getPackageName());
    }

    public static void openMoreApps(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + activity.getString(R.string.publisher_name))));
    }
}
