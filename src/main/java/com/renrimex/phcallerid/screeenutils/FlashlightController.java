package com.renrimex.phcallerid.screeenutils;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;

public final class FlashlightController {
    public Context context;
    public Camera camera;
    public Camera.Parameters cameraParams;
    public CameraManager cameraManager;

    public FlashlightController(Context context1) {
        this.context = context1;
    }

    /**
     * On API 23 and up, this switches off torch mode on the first camera ID, which must exist.
     * Older versions use the legacy Camera: flash mode off, then stop preview.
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

            camera = Camera.open();
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);


            camera.stopPreview();
        }
    }
}
