/*
 * Walks the passcode set-up flow under Robolectric and checks what each screen writes to the
 * default SharedPreferences. Screens are chained with next(), which takes the intent a screen
 * recorded and builds the next activity from it, so each step runs on the real follow-up intent.
 * Other tests cover the key limit, a mismatched confirmation, a short backup PIN, the overlay
 * permission screen and the banner with and without a network.
 */
package dream.villa.knock.lock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import dream.villa.knock.lock.activity.BackupPinActivity;
import dream.villa.knock.lock.activity.PasscodeActivity;
import dream.villa.knock.lock.activity.PasswordConfirmActivity;
import dream.villa.knock.lock.activity.PermissionActivity;
import dream.villa.knock.lock.activity.SettingActivity;
import dream.villa.knock.lock.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Passcode, its confirmation, the backup PIN, the overlay permission screen and the banners.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeSetupTest {

    /**
     * Digit keys 1 to 4 of the passcode screen: KEYS[i] enters digit i + 1. So KEYS[3], KEYS[0],
     * KEYS[2], KEYS[1] types 4132.
     */
    private static final int[] KEYS = {R.id.btn_onecode_passcode, R.id.btn_twocode_passcode,
            R.id.btn_threecode_passcode, R.id.btn_fourcode_passcode};

    private static SharedPreferences prefs() {
        // This is the same store the app's helpers write to, so values the screens save can be
        // read straight back.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Fails when no screen or a different screen was started. Otherwise it builds the expected
        // class from that very intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void assertKeysEnabled(Activity activity, boolean enabled) {
        for (int key : KEYS) {
            assertEquals(enabled, activity.findViewById(key).isEnabled());
        }
    }

    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    @Test
    public void passcodeConfirmAndBackupPinSetThePasscode() {
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        // Types 4, 1, 3, 2; pressing Continue saves the entry under pref_firstpassword.
        click(passcode, KEYS[3], KEYS[0], KEYS[2], KEYS[1]);
        click(passcode, R.id.btn_continue_passcode);
        assertEquals("4132", prefs().getString("pref_firstpassword", null));

        PasswordConfirmActivity confirm = next(passcode, PasswordConfirmActivity.class);
        // The confirm screen has its own key ids. Typing the same 4132 and pressing Finish stores
        // it as the confirmed password.
        click(confirm, R.id.btn_fourcode_confirm, R.id.btn_onecode_confirm, R.id.btn_threecode_confirm,
                R.id.btn_twocode_confirm, R.id.btn_finish_confirm);
        assertEquals("4132", prefs().getString("pref_confirmpassword", null));

        BackupPinActivity backup = next(confirm, BackupPinActivity.class);
        ((EditText) backup.findViewById(R.id.edt_backuppin)).setText("9876");
        click(backup, R.id.btn_done_backuppin);
        assertEquals("9876", prefs().getString("pref_backup_pin", null));
        assertTrue(prefs().getBoolean("prf_set_pin", false));
        assertEquals("Passcode Set Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(backup.isFinishing());
        next(backup, SettingActivity.class);
    }

    @Test
    public void keysLockAtEightRetryClearsAndEmptyContinueDoesNothing() {
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        ImageView continueButton = passcode.findViewById(R.id.btn_continue_passcode);
        TextView display = passcode.findViewById(R.id.txt_displaycode);
        // Continue with nothing typed must neither save nor move on.
        click(passcode, R.id.btn_continue_passcode);
        assertNull(shadowOf(passcode).getNextStartedActivity());
        assertFalse(prefs().contains("pref_firstpassword"));

        // Seven digits keep every key enabled. The eighth shows eight stars and disables all four
        // keys, so eight is the most the screen takes.
        click(passcode, KEYS[0], KEYS[1], KEYS[2], KEYS[3], KEYS[0], KEYS[1], KEYS[2]);
        assertTrue(continueButton.isEnabled());
        assertKeysEnabled(passcode, true);
        click(passcode, KEYS[3]);
        assertEquals("********", display.getText().toString());
        assertKeysEnabled(passcode, false);

        // Retry clears the entry, disables Continue, restores its ic_continue icon and enables the
        // keys again.
        click(passcode, R.id.btn_retry_passcode);
        assertEquals("", display.getText().toString());
        assertFalse(continueButton.isEnabled());
        assertEquals(R.drawable.ic_continue, shadowOf(continueButton.getDrawable()).getCreatedFromResId());
        assertKeysEnabled(passcode, true);
    }

    @Test
    public void confirmMismatchShowsInvalidAndClears() {
        // commit() writes synchronously, so the first password is stored before the confirm screen
        // reads it.
        prefs().edit().putString("pref_firstpassword", "12").commit();
        PasswordConfirmActivity confirm = Robolectric.buildActivity(PasswordConfirmActivity.class).setup().get();
        // Typing 21 against a stored 12 is a mismatch.
        click(confirm, R.id.btn_twocode_confirm, R.id.btn_onecode_confirm, R.id.btn_finish_confirm);
        assertEquals("Invalid Confirm Password", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) confirm.findViewById(R.id.txt_displaycodeCONFIRM)).getText().toString());
        assertFalse(prefs().contains("pref_confirmpassword"));
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // The cleared entry starts afresh: the right keys now match.
        click(confirm, R.id.btn_onecode_confirm, R.id.btn_twocode_confirm, R.id.btn_finish_confirm);
        assertEquals("12", prefs().getString("pref_confirmpassword", null));
    }

    @Test
    public void backupPinOfOtherLengthIsRefused() {
        BackupPinActivity backup = Robolectric.buildActivity(BackupPinActivity.class).setup().get();
        ((EditText) backup.findViewById(R.id.edt_backuppin)).setText("123");
        click(backup, R.id.btn_done_backuppin);
        assertEquals("Please Enter Backup Pin", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("pref_backup_pin"));
        assertFalse(prefs().contains("prf_set_pin"));
        assertNull(shadowOf(backup).getNextStartedActivity());
        assertFalse(backup.isFinishing());
    }

    @Test
    public void permissionScreenOpensOverlaySettingsAndFinishesOnceGranted() {
        // AppSettings keeps its singleton (and an earlier test's Application) across tests.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // The screen asks for the overlay permission as soon as it is built.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:dream.villa.knock.lock", request.intent.getDataString());

        // The result code does not decide the outcome: a cancelled result while overlays are still
        // not allowed keeps the screen open and stores nothing.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
        assertFalse(prefs().contains("overlay_permission_granted"));

        // With overlays allowed, the same cancelled result finishes the screen and stores
        // overlay_permission_granted as true.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
        assertTrue(prefs().getBoolean("overlay_permission_granted", false));
    }

    @Test
    public void bannerFallsBackToAdMobOnlineAndIsHiddenOffline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The original network is kept so it can be restored after each offline round, since the
        // loop runs for both screen types.
        NetworkInfo network = cm.getActiveNetworkInfo();
        for (Class<? extends Activity> type : Arrays.asList(PasscodeActivity.class, PasswordConfirmActivity.class)) {
            Activity online = Robolectric.buildActivity(type).setup().get();
            ViewGroup container = online.findViewById(R.id.adViewContainer_Banner);
            TextView adMob = online.findViewById(R.id.banner_adView);
            assertEquals(View.VISIBLE, container.getVisibility());
            // Online, the container's first child is the primary banner view.
            assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
            // The Audience Network SDK posts its onError a few hundred ms after the load.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // After the primary banner reports its error, the fallback banner is shown with the
            // text Test ad.
            assertEquals(View.VISIBLE, adMob.getVisibility());
            assertEquals("Test ad", adMob.getText().toString());

            shadowOf(cm).setActiveNetworkInfo(null);
            Activity offline = Robolectric.buildActivity(type).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Offline, both the container and the fallback banner stay hidden.
            assertEquals(View.GONE, offline.findViewById(R.id.adViewContainer_Banner).getVisibility());
            assertEquals(View.GONE, offline.findViewById(R.id.banner_adView).getVisibility());
            // Restoring the network lets the next screen type start online again.
            shadowOf(cm).setActiveNetworkInfo(network);
        }
    }
}
