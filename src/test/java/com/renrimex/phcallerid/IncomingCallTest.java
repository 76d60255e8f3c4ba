/*
 * Plays out an incoming call under Robolectric. ring sends the PHONE_STATE broadcast, and the
 * receiver records the number and starts the call-screen service. The tests observe the torch
 * through the CameraManager shadow, the call-screen overlays through the window manager, ended
 * calls through CountingTelecom, and later call states through the PhoneStateListener the app
 * registers. Both shadows in @Config apply to every test in the class. Their static state is reset
 * per test, in phone() for the call count and inside each test for the opened cameras.
 */
package com.renrimex.phcallerid;

import static com.renrimex.phcallerid.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.renrimex.phcallerid.constants.AppConstants;
import com.renrimex.phcallerid.sccreeenservices.PhCallerScr_CallScreenServices;
import com.renrimex.phcallerid.screeencallUtils.PhCallerScr_IncomingBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** A ringing phone: the receiver, the torch, the call screen overlay and blocked numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {IncomingCallTest.CountingTelecom.class, IncomingCallTest.OneCamera.class})
public class IncomingCallTest {
    Application app;
    CameraManager cameras;

    /** Counts the calls ended through TelecomManager. */
    @Implements(TelecomManager.class)
    public static class CountingTelecom extends ShadowTelecomManager {
        /**
         * Static because Robolectric creates the shadow instances itself; phone() zeroes it before
         * each test.
         */
        static int ended;

        @Override
        @Implementation
        public boolean endCall() {
            // Each call the app ends through TelecomManager.endCall is counted here instead of
            // reaching a real phone service.
            ended++;
            return true;
        }
    }

    /** The legacy camera as a device has it: it opens again only once it is released. */
    @Implements(Camera.class)
    public static class OneCamera extends ShadowCamera {
        /**
         * Every camera this shadow opens, in order, so a test can check later that each one was
         * released.
         */
        static List<Camera> opened = new ArrayList<>();

        @Implementation
        protected static Camera open() {
            // Opening while any earlier camera is still held throws, so code that opens the camera
            // twice without releasing it fails as it would on a device.
            for (Camera camera : opened) {
                if (!shadowOf(camera).isReleased()) {
                    throw new RuntimeException("Fail to connect to camera service");
                }
            }
            // The camera comes from ShadowCamera.open, and the one just added is returned.
            opened.add(ShadowCamera.open());
            return opened.get(opened.size() - 1);
        }
    }

    @Before
    public void phone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Registers camera "0" and sets its torch off, so torch() has a known starting state.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameras.setTorchMode("0", false);
        // The contacts provider lets the service resolve names: 5551234 shows as bob and 111 as
        // Alice.
        Robolectric.setupContentProvider(TestSupport.Contacts.class, ContactsContract.AUTHORITY);
        CountingTelecom.ended = 0;
    }

    /** Sends the phone-state broadcast and returns the service it starts, or null. */
    Intent ring(String state, String number) {
        // The number is always sent, while the state is optional, so a broadcast without a state
        // can be tested.
        Intent broadcast = new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        if (state != null) {
            broadcast.putExtra(TelephonyManager.EXTRA_STATE, state);
        }
        app.sendBroadcast(broadcast);
        // Idling delivers the broadcast, so the receiver has run before the started service is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService returns null when nothing was started, and it removes the intent
        // it returns.
        return shadowOf(app).getNextStartedService();
    }

    ServiceController<PhCallerScr_CallScreenServices> ringAndCreateService(String number) {
        // The service is built with the intent the receiver started, and create() runs its
        // onCreate.
        return Robolectric.buildService(PhCallerScr_CallScreenServices.class, ring(TelephonyManager.EXTRA_STATE_RINGING, number)).create();
    }

    /** The call screen overlays on the window manager. */
    List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        // Only views containing the disconnect button count as call screens, so any other window
        // the app adds is ignored.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.disconectCall) != null) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    boolean torch() {
        return shadowOf(cameras).getTorchMode("0");
    }

    /** Whether the torch goes on and then off again within four seconds. */
    boolean blinks() {
        // Steps the main looper 40 times by 100ms, so 4s in all. on records whether the torch was
        // ever seen lit. For example, lit at 300ms and dark at 600ms returns true at the sixth
        // step.
        boolean on = false;
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, MILLISECONDS);
            if (on && !torch()) {
                return true;
            }
            on |= torch();
        }
        return false;
    }

    @Test
    public void ringingStartsTheServiceAndBlinksTheTorchWhenFlashIsOn() {
        // Flash is turned on through the settings toggle, so the stored value comes from the app's
        // own code.
        Robolectric.buildActivity(PhCallerScr_SettingsActivity.class).setup().get().findViewById(R.id.flasToggle).performClick();
        Intent service = ring(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertEquals(PhCallerScr_CallScreenServices.class.getName(), service.getComponent().getClassName());
        // The receiver keeps the last number in a static field.
        assertEquals("5551234", PhCallerScr_IncomingBroadcastReceiver.incomingNumber);

        assertTrue(blinks());

        // Calling the registered listener directly plays out the call ending, without another
        // broadcast.
        PhoneStateListener listener = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getListener();
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "5551234");
        assertFalse(torch());
        // Five more seconds must not light the torch again after the call goes idle.
        ShadowLooper.idleMainLooper(5000, MILLISECONDS);
        assertFalse(torch());
        assertEquals("off", prefs().getString(AppConstants.flashStateKey, null));
        assertTrue(prefs().getBoolean(AppConstants.callIdleKey));
    }

    @Test
    public void belowApi23TheTorchBlinksWithTheLegacyCameraAndReleasesIt() {
        // Forcing SDK_INT to 22 sends the torch through the legacy Camera path. The opened list is
        // static, so it is cleared first.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        OneCamera.opened.clear();
        prefs().saveString(AppConstants.flashKey, "on");
        ring(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        boolean lit = false;
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, MILLISECONDS);
            for (Camera camera : OneCamera.opened) {
                // The torch counts as lit if, at some step, any opened camera is previewing with
                // its flash mode set to torch.
                lit |= shadowOf(camera).isPreviewing() && "torch".equals(camera.getParameters().getFlashMode());
            }
        }
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getListener()
                .onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "5551234");
        assertTrue(lit);
        // After the idle state, each camera the blinking opened must be released.
        for (Camera camera : OneCamera.opened) {
            assertTrue(shadowOf(camera).isReleased());
        }
    }

    @Test
    public void withFlashOffTheTorchStaysOff() {
        ring(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        // The flash key was never written, so the torch never lights.
        assertFalse(blinks());
        assertFalse(torch());
    }

    @Test
    public void aBroadcastWithoutAStateDoesNothing() {
        // The static field is cleared first, so a number left by an earlier test cannot satisfy
        // the check.
        PhCallerScr_IncomingBroadcastReceiver.incomingNumber = null;
        // Without a state, no service starts and the number is not recorded.
        assertNull(ring(null, "5551234"));
        assertNull(PhCallerScr_IncomingBroadcastReceiver.incomingNumber);
    }

    @Test
    public void theServiceShowsTheCallerOverTheVideo() {
        PhCallerScr_CallScreenServices service = ringAndCreateService("5551234").get();
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        assertEquals("bob", ((TextView) overlay.findViewById(R.id.callerName)).getText().toString());
        assertEquals("5551234", ((TextView) overlay.findViewById(R.id.callerNumber)).getText().toString());
        // With no video chosen, the overlay plays the bundled raw video.
        assertEquals("android.resource://com.renrimex.phcallerid/" + R.raw.tik_tok_video,
                shadowOf((VideoView) overlay.findViewById(R.id.callVideo)).getVideoURIString());

        // Disconnect removes the overlay, ends the call once through TelecomManager and has the
        // service stop itself.
        overlay.findViewById(R.id.disconectCall).performClick();
        assertEquals(0, overlays().size());
        assertEquals(1, CountingTelecom.ended);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void answeringRemovesTheOverlay() {
        PhCallerScr_CallScreenServices service = ringAndCreateService("111").get();
        assertEquals("Alice", ((TextView) overlays().get(0).findViewById(R.id.callerName)).getText().toString());
        overlays().get(0).findViewById(R.id.answerCall).performClick();
        assertEquals(0, overlays().size());
        // Answering writes "off" under checkKey and removes the overlay without ending the call.
        assertEquals("off", prefs().getString(AppConstants.checkKey, null));
        assertEquals(0, CountingTelecom.ended);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void offHookEndsTheCallScreen() {
        ringAndCreateService("5551234");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getListener()
                .onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
        assertEquals(0, overlays().size());
        assertEquals(PhCallerScr_CallScreenServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs().getBoolean(AppConstants.callIdleKey));
    }

    @Test
    public void withTheMainSwitchOffNothingShows() {
        // With the main switch stored off, the service shows no overlay even for a contact.
        prefs().saveBoolean(AppConstants.mainServiceKey, false);
        ringAndCreateService("5551234");
        assertEquals(0, overlays().size());
    }

    @Test
    public void aNumberBlockedInTheBlockListIsRejected() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PhCallerScr_ContactListActivity blockList = Robolectric.buildActivity(PhCallerScr_ContactListActivity.class).setup().get();
        android.support.v7.widget.RecyclerView list = blockList.findViewById(R.id.rcv2);
        // The test waits until row 4 (bob) is laid out and clicks its block button, which stores
        // 5551234 as blocked.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(4) != null);
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.blockThis).performClick();

        // A blocked caller has the call ended once, gets no overlay, and the service stops itself.
        PhCallerScr_CallScreenServices service = ringAndCreateService("5551234").get();
        assertEquals(1, CountingTelecom.ended);
        assertEquals(0, overlays().size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
