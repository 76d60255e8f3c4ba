/*
 * Covers two screens: the grid of answer/reject button pairs and the flash/vibrate settings. Each
 * check reads both the stored preference and the drawable resource or visibility on the view, so
 * the two are seen to agree. The screens read AdConfig.adsEnabled, a static that outlives a single
 * test, so adsOff resets it after each one.
 */
package com.renrimex.phcallerid;

import static com.renrimex.phcallerid.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.renrimex.phcallerid.constants.AppConstants;
import com.renrimex.phcallerid.localad.AdConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The call-button pairs and the flash/vibrate settings. */
@RunWith(RobolectricTestRunner.class)
public class CallButtonsAndSettingsTest {

    @After
    public void adsOff() {
        // Without this reset, the ads test would leave ads on for tests that run after it.
        AdConfig.adsEnabled = false;
    }

    static boolean marked(GridView grid, int position) {
        // Asks the adapter for a fresh view at the position and checks whether its selection layer
        // is visible.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.sel_lay).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tappingAPairStoresItAndMovesTheMark() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PhCallerScr_SelectCallButtonActivity activity = Robolectric.buildActivity(PhCallerScr_SelectCallButtonActivity.class).setup().get();
        // Runs the work posted to the main thread, so the grid is filled before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.callScreenGrid);
        // Three pairs, and with nothing stored the first pair carries the mark.
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(marked(grid, 0) && !marked(grid, 1));

        // Clicking position 1 stores the asset URIs of both images of the "b" pair under their two
        // keys.
        grid.performItemClick(null, 1, 0);
        assertEquals("file:///android_asset/answer_image/b_answer.png", prefs().getString(AppConstants.answerKey, null));
        assertEquals("file:///android_asset/reject_image/b_reject.png", prefs().getString(AppConstants.rejectKey, null));
        assertTrue(!marked(grid, 0) && marked(grid, 1));
    }

    static PhCallerScr_SettingsActivity settings() {
        return Robolectric.buildActivity(PhCallerScr_SettingsActivity.class).setup().get();
    }

    static void assertToggle(PhCallerScr_SettingsActivity activity, int toggle, String key, String value) {
        // The default "off" means that a key that was never written counts as off.
        assertEquals(value, prefs().getString(key, "off"));
        int image = value.equals("on") ? R.drawable.toggle_on : R.drawable.toggle_off;
        assertEquals(image, shadowOf(((ImageView) activity.findViewById(toggle)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void togglesAndSwitchesStoreFlashAndVibrate() {
        PhCallerScr_SettingsActivity activity = settings();
        assertToggle(activity, R.id.flasToggle, AppConstants.flashKey, "off");
        // Each tap flips the stored value and the image together, so two taps on vibrate return it
        // to "off".
        activity.findViewById(R.id.flasToggle).performClick();
        assertToggle(activity, R.id.flasToggle, AppConstants.flashKey, "on");
        activity.findViewById(R.id.vibrateToggel).performClick();
        assertToggle(activity, R.id.vibrateToggel, AppConstants.vibrateKey, "on");
        activity.findViewById(R.id.vibrateToggel).performClick();
        assertToggle(activity, R.id.vibrateToggel, AppConstants.vibrateKey, "off");

        ((Switch) activity.findViewById(R.id.vibrateSwitch)).setChecked(false);
        ((Switch) activity.findViewById(R.id.vibrateSwitch)).setChecked(true);
        assertEquals("on", prefs().getString(AppConstants.vibrateKey, "off"));
        ((Switch) activity.findViewById(R.id.lightingSwitch)).setChecked(false);
        // The lighting switch writes the same flash key as the flash toggle.
        assertEquals("off", prefs().getString(AppConstants.flashKey, "off"));

        // A new activity must show the stored values on both the toggles and the switches.
        PhCallerScr_SettingsActivity reopened = settings();
        assertToggle(reopened, R.id.flasToggle, AppConstants.flashKey, "off");
        assertToggle(reopened, R.id.vibrateToggel, AppConstants.vibrateKey, "on");
        assertFalse(((Switch) reopened.findViewById(R.id.lightingSwitch)).isChecked());
        assertTrue(((Switch) reopened.findViewById(R.id.vibrateSwitch)).isChecked());
        reopened.findViewById(R.id.backIcon).performClick();
        // The back icon finishes the screen.
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void withAdsTheNativeAdFailureIsShown() {
        // With ads on, the native ad does not load here, and the screen writes its error text into
        // the free-app label.
        AdConfig.adsEnabled = true;
        TextView freeApp = settings().findViewById(R.id.txtFreeApp);
        assertEquals("Error while loading Native Ad", freeApp.getText().toString());
    }
}
