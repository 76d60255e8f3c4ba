package com.renrimex.phcallerid.screeenutils;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;

public final class FlashlightController {
    public Context context;
    /** The legacy camera that the torch holds from the on step until an off step releases it. */
    public static Camera camera;
    public Camera.Parameters cameraParams;
    public CameraManager cameraManager;

    public FlashlightController(Context context1) {
        this.context = context1;
    }

    /**
     * On API 23 and up, this switches off torch mode on the first camera ID, which must exist.
     * Older versions use the legacy Camera, the one the on step holds or else a new one: flash
     * mode off, stop preview, then release it.
     */
    public final void turnOffTorch() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                if(cameraManager != null)
                cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], false);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {

            if (camera == null) {
                camera = Camera.open();
            }
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);


            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
