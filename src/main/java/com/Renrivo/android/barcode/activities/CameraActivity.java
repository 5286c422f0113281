package com.Renrivo.android.barcode.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans a QR code with the camera (the front one with INTENT_EXTRA_FRONT_CAMERA) and returns its text
 * under INTENT_QR_CODE_RESULT. Closes without a result after INTENT_EXTRA_AUTO_CLOSE ms or on the
 * broadcast BROADCAST_FINISH_CAMERA_ACTIVITY.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final int REQUEST_IMAGE_CAPTURE = 1;
    public static final String INTENT_QR_CODE_RESULT = "INTENT_QR_CODE_RESULT";

    private final QRCodeReader m_reader = new QRCodeReader();
    private final Handler m_handler = new Handler();
    private Camera m_camera;

    private final BroadcastReceiver m_finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
        registerReceiver(m_finishReceiver, new IntentFilter("BROADCAST_FINISH_CAMERA_ACTIVITY"));
        int autoClose = getIntent().getIntExtra("INTENT_EXTRA_AUTO_CLOSE", 0);
        if (autoClose > 0) {
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, autoClose);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int facing = getIntent().getBooleanExtra("INTENT_EXTRA_FRONT_CAMERA", false) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        try {
            m_camera = Camera.open(id);
            m_camera.setDisplayOrientation(90);
            m_camera.setPreviewDisplay(holder);
            m_camera.setPreviewCallback(this);
            m_camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            String text = m_reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            releaseCamera();
            setResult(RESULT_OK, new Intent().putExtra(INTENT_QR_CODE_RESULT, text));
            finish();
        } catch (ReaderException e) {
            // no code in this frame
        }
    }

    private void releaseCamera() {
        if (m_camera != null) {
            m_camera.setPreviewCallback(null);
            m_camera.stopPreview();
            m_camera.release();
            m_camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        m_handler.removeCallbacksAndMessages(null);
        unregisterReceiver(m_finishReceiver);
        releaseCamera();
        super.onDestroy();
    }
}
