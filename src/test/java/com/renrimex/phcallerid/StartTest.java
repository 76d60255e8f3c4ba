/*
 * Checks the app's entry point. It asks the package manager for this package's launcher activities
 * and expects exactly one. It builds that activity with the same MAIN intent, taps its start
 * control, and checks that the next activity started is the home screen.
 */
package com.renrimex.phcallerid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app's start: the manifest's launcher activity opens, and its start control leads home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsAndOpensHome() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher is required, so a manifest with none or several fails here before
        // any screen is built.
        assertEquals(1, launchers.size());
        // The class is loaded by the name the manifest resolves to, so the test follows the
        // manifest and not a fixed class.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        activity.findViewById(R.id.tapToStart).performClick();

        assertEquals(PhCallerScr_MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
