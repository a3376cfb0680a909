// Stand-in for PJSIP's Android camera helper (org.pjsip.PjCameraInfo2, built with PJSIP's native
// library, not served). Keeps the CameraManager the app hands over for video devices.
package org.pjsip;

import android.hardware.camera2.CameraManager;

public class PjCameraInfo2 {
    private static CameraManager cameraManager;

    public static void SetCameraManager(CameraManager cm) {
        cameraManager = cm;
    }

    public static CameraManager getCameraManager() {
        return cameraManager;
    }
}
