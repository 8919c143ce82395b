package com.cydavio.manager;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.cydavio.utils.LogUtils;

import java.io.IOException;

/**
 * The camera that RecordVideoActivity previews and records with: back camera first, portrait.
 */
public class CameraManager {

    private Camera mCamera;
    /**
     * An index below Camera.getNumberOfCameras(), wrapped by changeCamera.
     */
    private int mCameraId = 0;

    /** Opens the current camera and shows its preview on holder. */
    public void openCamera(SurfaceHolder holder) {
        // Camera.open fails while another client holds the camera, so closeCamera must run before
        // reopening.
        mCamera = Camera.open(mCameraId);
        // Turns only the preview to portrait. Recordings get their rotation from getOrientation.
        mCamera.setDisplayOrientation(90);
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // A failed preview surface is only logged, and startPreview still runs.
            LogUtils.e("openCamera: " + e);
        }
        mCamera.startPreview();
    }

    public void closeCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Switches to the next camera (back/front) and previews it on holder. */
    public void changeCamera(SurfaceHolder holder) {
        // Releases first, because opening a camera that is still held fails.
        closeCamera();
        // With 2 cameras the id goes 0 -> 1 -> 0.
        mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
        openCamera(holder);
    }

    public void openFlashLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        // Needs an open camera, since mCamera is null after closeCamera.
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(mode);
        mCamera.setParameters(parameters);
    }

    public Camera getCamera() {
        return mCamera;
    }

    /** The rotation a recording of this camera needs to play upright. */
    public int getOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        return info.orientation;
    }
}
