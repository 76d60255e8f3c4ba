/*
 * Reacts to phone-state broadcasts. On a ringing state it records the caller's number, starts the
 * call screen service and registers a PhoneStateCallback. If the stored flash setting is "on", it
 * also starts a torch blink loop on two Handlers. Two static Runnables post each other forever,
 * and stopTorchTasks breaks the loop. All of this goes through static fields: appContext, the
 * handlers and the number and state. So onReceive must run before the callback or the tasks read
 * appContext. When the call is answered or ends, the callback stops the blinking, removes the call
 * view, stops the service and records the outcome in preferences.
 */
package com.renrimex.phcallerid.screeencallUtils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renrimex.phcallerid.constants.AppConstants;
import com.renrimex.phcallerid.sccreeenservices.PhCallerScr_CallScreenServices;
import com.renrimex.phcallerid.screeenutils.FlashlightController;
import com.renrimex.phcallerid.screeenutils.PreferenceStore;

public class PhCallerScr_IncomingBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static, so each broadcast overwrites the values that other classes read.
     */
    public static String
            incomingNumber , callState;
    /**
     * A new Handler is created for each ringing broadcast when flash is on. Only the newest one is
     * reachable here for removing callbacks.
     */
    static Handler ringHandler ;
    /**
     * Set on each onReceive. The static tasks and the callback use it in place of a context of
     * their own.
     */
    static Context appContext;
    String callTag = "JC_CALL";
    String alphaCode = "ABCD";
    String betaCode = "IJKL";


    /**
     * Turns the torch on, through CameraManager on API 23 and up or the legacy Camera below it. It
     * then schedules torchOffTask 300 ms later, so the light stays on for 300 ms.
     */
    static Runnable torchOnTask = new Runnable() {
        @Override
        public void run() {
            FlashlightController flashLightUtil = new FlashlightController(appContext);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    flashLightUtil.cameraManager = (CameraManager) flashLightUtil.context.getSystemService(Context.CAMERA_SERVICE);
                    if(flashLightUtil.cameraManager != null)
                        flashLightUtil. cameraManager.setTorchMode(flashLightUtil.cameraManager.getCameraIdList()[0], true);
                } catch (CameraAccessException e) {

                }
            } else {
                // Use the deprecated Camera API for older versions. The camera stays open for the
                // off step, which releases it.
                if (flashLightUtil.camera == null) {
                    flashLightUtil.camera = Camera.open();
                }
                flashLightUtil.cameraParams = flashLightUtil.camera.getParameters();
                flashLightUtil.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                flashLightUtil.camera.setParameters(flashLightUtil.cameraParams);

                flashLightUtil.camera.startPreview();
            }
            mainHandler.postDelayed(torchOffTask, 300);
        }
    };

    /**
     * Turns the torch off and schedules torchOnTask 1000 ms later. With torchOnTask this gives a
     * 1300 ms cycle, 300 ms on and 1000 ms off, until stopTorchTasks runs.
     */
    static Runnable torchOffTask = new Runnable() {
        @Override
        public void run() {
            FlashlightController flashLightUtil = new FlashlightController(appContext);
            flashLightUtil.turnOffTorch();
            mainHandler.postDelayed(torchOnTask, 1000);
        }
    };

    /**
     * The two tasks can be queued on either handler, so both are removed from both before the
     * torch is switched off. Any exception is swallowed.
     */
    public static void stopTorchTasks(){
        try {
            ringHandler.removeCallbacks(torchOffTask);
            ringHandler.removeCallbacks(torchOnTask);
            mainHandler.removeCallbacks(torchOffTask);
            mainHandler.removeCallbacks(torchOnTask);


            FlashlightController flashLightUtil = new FlashlightController(appContext);
            flashLightUtil.turnOffTorch();



        }catch (Exception e){

        }
    }

    /**
     * The no-argument constructor binds to the Looper of the thread that first initializes this
     * class.
     */
    static Handler mainHandler = new Handler();

    @Override
    @SuppressLint("WrongConstant")
    public void onReceive(Context context, Intent intent) {

        // Stored first, because everything below and the later callbacks read the static copy.
        appContext = context;
        
        callState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // A missing state becomes "" so the equals check cannot throw. States other than ringing
        // fall through and do nothing.
        if (callState == null) callState = "";

        if (callState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            Intent i = new Intent(context, PhCallerScr_CallScreenServices.class);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startService(i);
            try {
                TelephonyManager telephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A new listener is registered on every ringing broadcast; it unregisters itself
                // once the phone is idle again.
                telephonyManager.listen(new PhoneStateCallback(),
                        PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {

            }
            // The flash setting defaults to "off" when unset. Only the exact value "on" starts the
            // blinking.
            PreferenceStore sharedPrefsUtil = new PreferenceStore(PhCallerScr_IncomingBroadcastReceiver.appContext);
            String callFlashChecker = sharedPrefsUtil.getString(AppConstants.flashKey, "off");
            if (callFlashChecker.equals("on")) {

                // Blink the torch while the phone rings
                FlashlightController flashLightUtil = new FlashlightController(appContext);
                ringHandler = new Handler();
                // Timeline from the broadcast: at 300 ms this posts torchOffTask for 800 ms.
                // torchOnTask then fires at 2000 ms and starts the 300/1000 ms loop.
                ringHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ringHandler.postDelayed(torchOffTask, 500);
                    }
                },300);

                ringHandler.postDelayed(torchOnTask, 2000);
            }


        }


    }


    /**
     * Listens for call-state changes after a ringing broadcast. Answering and hanging up both end
     * the call screen, but only idle unregisters the listener.
     */
    public final class PhoneStateCallback extends PhoneStateListener {
        @Override
        public final void onCallStateChanged(int state, String phoneNumber) {
            switch (state) {
                // Idle stores callIdleKey true and, unlike off-hook, stops listening with
                // LISTEN_NONE.
                case TelephonyManager.CALL_STATE_IDLE:
                    stopTorchTasks();
                    PhCallerScr_CallScreenServices.removeCallView();
                    appContext.stopService(new Intent(appContext, PhCallerScr_CallScreenServices.class));
                    PreferenceStore flashStopper = new PreferenceStore(PhCallerScr_IncomingBroadcastReceiver.appContext);
                    flashStopper.saveString(AppConstants.flashStateKey, "off");
                    PreferenceStore acceptTracker = new PreferenceStore(PhCallerScr_IncomingBroadcastReceiver.appContext);
                    acceptTracker.saveBoolean(AppConstants.callIdleKey,true);
                    ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, LISTEN_NONE);
                    break;
                // Off-hook is handled like idle but stores callIdleKey false and keeps the
                // listener registered.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    stopTorchTasks();
                    PhCallerScr_CallScreenServices.removeCallView();
                    appContext.stopService(new Intent(appContext, PhCallerScr_CallScreenServices.class));
                    PreferenceStore flashStopper1 = new PreferenceStore(PhCallerScr_IncomingBroadcastReceiver.appContext);
                    flashStopper1.saveString(AppConstants.flashStateKey, "off");
                    PreferenceStore acceptTracker1 = new PreferenceStore(PhCallerScr_IncomingBroadcastReceiver.appContext);
                    acceptTracker1.saveBoolean(AppConstants.callIdleKey,false);
                    break;

                default:
                    break;
            }

            super.onCallStateChanged(state, phoneNumber);
        }
    }


}
