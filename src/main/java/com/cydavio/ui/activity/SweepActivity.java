/*
 * Scans QR codes from the live camera preview and, on the first successful read, opens
 * DocCardInfoActivity with the decoded text and closes itself. When the preview surface appears,
 * the camera is opened on it and armed for a single preview frame. onPreviewFrame decodes that
 * frame on a worker thread and then, back on the main thread, either hands the text on or re-arms
 * for the next frame. Only one frame is in flight at a time, and the camera is released when the
 * surface goes away.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cydavio.R;
import com.cydavio.base.BaseActivity;
import com.cydavio.manager.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 扫一扫: 预览相机画面并逐帧识别二维码, 识别成功后把文本作为 "result" 交给 DocCardInfoActivity.
 */
public class SweepActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    @ViewInject(R.id.sweep_surfaceview)
    private SurfaceView surfaceView;
    private CameraManager cameraManager = new CameraManager();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_sweep);
    }

    @Override
    public void init() {
    }

    @Override
    public void initListener() {
        // The camera is opened from surfaceCreated, so nothing is scanned until the surface
        // exists.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        cameraManager.openCamera(holder);
        Camera camera = cameraManager.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        // without continuous focus a close-up code stays blurred
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // A one-shot callback delivers a single frame; scanning continues only when onPreviewFrame
        // re-arms it.
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraManager.closeCamera();
    }

    /** One frame at a time is decoded off the main thread; a miss asks the camera for the next frame. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // The size is read on the calling thread and captured, so the worker needs no access to
        // the camera.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = decode(data, size.width, size.height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            Intent intent = new Intent(SweepActivity.this, DocCardInfoActivity.class);
                            intent.putExtra("result", result);
                            startActivity(intent);
                            finish();
                        } else if (cameraManager.getCamera() != null) {
                            cameraManager.getCamera().setOneShotPreviewCallback(SweepActivity.this);
                        }
                    }
                });
            }
        }).start();
    }

    /** Decodes a QR code from one NV21 preview frame; null when the frame holds none. */
    public String decode(byte[] data, int width, int height) {
        // The crop covers the whole frame, without horizontal mirroring; the luminance plane at
        // the start of the preview data serves as the grayscale image.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // ReaderException covers frames where no code is found or the code fails to decode,
            // which is the usual case between hits.
            return null;
        }
    }
}
