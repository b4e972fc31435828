/*
 * Checks the home screen's buttons and the set-up hub under Robolectric, with the ads URL set so
 * that the ads loaders cannot interfere. Tests click views and then read the intents and
 * permission requests that Robolectric records instead of starting screens. Small assert helpers
 * compare actions, data URIs and target classes.
 */
package dream.villa.knock.lock;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import dream.villa.knock.lock.activity.BackgroundActivity;
import dream.villa.knock.lock.activity.MainActivity;
import dream.villa.knock.lock.activity.PasscodeActivity;
import dream.villa.knock.lock.activity.PermissionActivity;
import dream.villa.knock.lock.activity.SetMyPhotoActivity;
import dream.villa.knock.lock.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's buttons and the set-up hub they lead to.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * These are the runtime permissions Start requests, in the exact order that assertArrayEquals
     * expects.
     */
    private static final String[] PERMISSIONS = {permission.WRITE_EXTERNAL_STORAGE,
            permission.READ_EXTERNAL_STORAGE, permission.CALL_PHONE, permission.READ_CONTACTS,
            permission.READ_PHONE_STATE};

    private MainActivity main;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // No ads server: the home screen's ads loaders just fail to connect.
        System.setProperty("maksekure.ads.url", "http://127.0.0.1:9/");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(main);
    }

    @After
    public void tearDown() {
        // Clearing the property keeps this address from leaking into later test classes.
        System.clearProperty("maksekure.ads.url");
    }

    @Test
    public void startAsksWhatIsMissingThenOpensSettings() {
        click(R.id.btn_start_main);

        // With nothing granted, Start asks for all five permissions with request code 200 and also
        // opens the overlay settings for a result.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(MainActivity.OVERLAY_REQUEST_CODE, overlay.requestCode);
        assertOverlaySettings(overlay.intent);
        // After clearing, the next getNextStartedActivity sees only what the permission reply
        // starts.
        shadow.clearNextStartedActivities();

        // new int[5] is all zeros, which is PERMISSION_GRANTED for each of the five, so the home
        // screen goes on to the set-up hub.
        main.onRequestPermissionsResult(200, PERMISSIONS, new int[5]);
        assertStarted(SettingActivity.class, shadow.getNextStartedActivity());

        // Once everything is granted, Start opens the settings at once and asks nothing.
        shadowOf(main.getApplication()).grantPermissions(PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        click(R.id.btn_start_main);
        // assertSame shows that the second click made no new permission request.
        assertSame(request, shadow.getLastRequestedPermission());
        assertStarted(SettingActivity.class, shadow.getNextStartedActivity());
        // Nothing else is started: no second hub and no overlay request.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void deniedPermissionShowsSnackbarWhoseActionOpensAppDetails() {
        click(R.id.btn_start_main);
        shadow.clearNextStartedActivities();
        // -1 is PERMISSION_DENIED for the third entry, CALL_PHONE, while the others are granted.
        main.onRequestPermissionsResult(200, PERMISSIONS, new int[]{0, 0, -1, 0, 0});
        // Idling for zero time runs the tasks already queued, so the snackbar gets shown.
        MainLooper.idleFor(0);

        TextView text = main.findViewById(R.id.snackbar_text);
        assertEquals(main.getString(R.string.runtime_permission_msg), text.getText().toString());
        TextView action = main.findViewById(R.id.snackbar_action);
        assertEquals("SETTING", action.getText().toString());
        action.performClick();
        // The denied runtime permissions are granted on the app's details screen
        Intent details = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:dream.villa.knock.lock", details.getDataString());
    }

    @Test
    public void linksOpenStoreShareAndPrivacyPages() {
        click(R.id.btn_moreapps_main);
        // The publisher search is built from the publisher_name string resource.
        assertView("market://search?q=pub:Dream Villa Apps", shadow.getNextStartedActivity());
        click(R.id.btn_rate_main);
        assertView("market://details?id=dream.villa.knock.lock", shadow.getNextStartedActivity());

        click(R.id.btn_share_main);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Check out \"Knock Lock Screen\" - https://play.google.com/store/apps/details?id=dream.villa.knock.lock",
                share.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.txt_privacypolicy);
        assertView("https://example.com/privacy", shadow.getNextStartedActivity());
        // Without an active network, the privacy link starts nothing.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(R.id.txt_privacypolicy);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void settingEntriesOpenTheirScreens() {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // ids and screens are parallel arrays: entry i of one must match entry i of the other.
        int[] ids = {R.id.btn_set_passcode, R.id.btn_set_background, R.id.btn_set_my_photo, R.id.btn_overlay_permission};
        Class<?>[] screens = {PasscodeActivity.class, BackgroundActivity.class, SetMyPhotoActivity.class, PermissionActivity.class};
        for (int i = 0; i < ids.length; i++) {
            setting.findViewById(ids[i]).performClick();
            assertStarted(screens[i], shadowOf(setting).getNextStartedActivity());
        }
    }

    private static void assertOverlaySettings(Intent intent) {
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:dream.villa.knock.lock", intent.getDataString());
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }
}
