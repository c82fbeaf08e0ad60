/*
 * Callbacks for camera events: opening with orientation and mirroring, each NV21 preview frame,
 * configuration changes, closing, and errors.
 */
package com.pelnofen.facedemo.util.camera;

import android.hardware.Camera;

public interface CameraListener {

    void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror);

    void onPreview(byte[] nv21, Camera camera);

    void onCameraConfigurationChanged(int cameraID, int displayOrientation);

    void onCameraClosed();

    void onCameraError(Exception e);

}
