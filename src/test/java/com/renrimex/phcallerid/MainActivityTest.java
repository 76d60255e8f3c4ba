/*
 * Covers the home screen: the stored on/off switch, the icons that open other screens, Back, and
 * the chain of permission prompts. home() builds a fresh activity for each check. nextStarted pops
 * started intents from the shadow's queue, so consecutive calls see them in start order.
 * AdConfig.adsEnabled is static, so adsOff resets it after each test.
 */
package com.renrimex.phcallerid;

import static com.renrimex.phcallerid.TestSupport.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import com.renrimex.phcallerid.constants.AppConstants;
import com.renrimex.phcallerid.localad.AdConfig;
import com.renrimex.phcallerid.localad.TapToStartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

/** The home screen: the on/off switch, the navigation icons, Back and the permission prompts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * assertArrayEquals compares order, so this array must list the permissions in the order the
     * activity requests them.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA};

    @After
    public void adsOff() {
        AdConfig.adsEnabled = false;
    }

    static PhCallerScr_MainActivity home() {
        return Robolectric.buildActivity(PhCallerScr_MainActivity.class).setup().get();
    }

    static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void assertSwitch(Activity activity, boolean on) {
        ImageView onOff = activity.findViewById(R.id.onoffButton);
        // A fresh home screen stores true and shows the "on" image, and each click flips both.
        assertEquals(on, prefs().getBoolean(AppConstants.mainServiceKey));
        assertEquals(on ? R.drawable.on : R.drawable.off, shadowOf(onOff.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void onOffImageFlipsTheStoredSwitch() {
        PhCallerScr_MainActivity activity = home();
        assertSwitch(activity, true);
        activity.findViewById(R.id.onoffButton).performClick();
        assertSwitch(activity, false);
        activity.findViewById(R.id.onoffButton).performClick();
        assertSwitch(activity, true);
    }

    static void assertIconsOpenTheirScreens(PhCallerScr_MainActivity activity) {
        // The icons are clicked one at a time, so each nextStarted call pops only the intent the
        // preceding click started.
        activity.findViewById(R.id.selectVideoIcon).performClick();
        assertEquals(PhCallerScr_SelectActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.previewIcon).performClick();
        assertEquals(PhCallerScr_SelectCallButtonActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.settingIcon).performClick();
        assertEquals(PhCallerScr_SettingsActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.blockIcon).performClick();
        assertEquals(PhCallerScr_ContactListActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void iconsOpenTheirScreens() {
        assertIconsOpenTheirScreens(home());
    }

    @Test
    public void withAnInterstitialLoadedTheClicksRunWhenItCloses() {
        // With ads on, the same clicks still queue their screens and flip the switch by the time
        // each assertion runs.
        AdConfig.adsEnabled = true;
        PhCallerScr_MainActivity activity = home();
        assertIconsOpenTheirScreens(activity);
        activity.findViewById(R.id.onoffButton).performClick();
        assertSwitch(activity, false);
    }

    @Test
    public void backOpensTheStartScreen() {
        PhCallerScr_MainActivity activity = home();
        activity.onBackPressed();
        assertEquals(TapToStartActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void grantingTheFirstPermissionMakesTheFolderAndAsksForOverlays() {
        PhCallerScr_MainActivity activity = home();
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Request code 10 with only the first result granted is enough to create the video folder
        // and open the overlay settings for a result.
        activity.onRequestPermissionsResult(10, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(new File(PhCallerScr_MainActivity.videoFolderPath).isDirectory());
        assertTrue(PhCallerScr_MainActivity.videoFolderPath.endsWith("/_Caller Screen"));
        Intent overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The settings intent names this app's package.
        assertEquals("package:com.renrimex.phcallerid", overlay.getDataString());
    }

    @Test
    public void returningFromOverlaySettingsChecksThePermission() {
        PhCallerScr_MainActivity activity = home();
        // Request code 26 with RESULT_CANCELED both times, so the outcome depends only on whether
        // overlays are allowed: without that permission the activity finishes, and with it a
        // dialog shows.
        activity.onActivityResult(26, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        activity = home();
        ShadowSettings.setCanDrawOverlays(true);
        activity.onActivityResult(26, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void denyingTheFirstPermissionClosesTheApp() {
        PhCallerScr_MainActivity activity = home();
        activity.onRequestPermissionsResult(10, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    static PhCallerScr_MainActivity withOverlaysAllowed() {
        // With every permission granted and overlays allowed, the home screen skips the earlier
        // prompts and shows the notification access dialog at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        return home();
    }

    static void click(int button) {
        // Idling after the click runs the work the button posts, so the dialog state and started
        // intents can be read next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withOverlaysAllowedTheNotificationAccessDialogShows() {
        PhCallerScr_MainActivity activity = withOverlaysAllowed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Positive closes the dialog and opens the notification listener settings, while negative
        // finishes the activity.
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        activity = withOverlaysAllowed();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
