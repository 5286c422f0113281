package com.Renrivo.android.slitte.web.call;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.QRCodeFactory;
import com.Renrivo.android.slitte.BarcodeActivity;
import com.Renrivo.android.slitte.PayByAppCardActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class ChaynsQRCodeFactory implements QRCodeFactory {

    private static final String BROADCAST_FINISH_ACTIVITY = "BROADCAST_FINISH_CAMERA_ACTIVITY";

    private IChaynsWebView webView;
    private Camera hiddenCamera;

    public ChaynsQRCodeFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void showQRCode(String data) {
        Intent barcodeIntent = new Intent(SlitteApp.getAppContext(), BarcodeActivity.class);
        barcodeIntent.putExtra(BarcodeActivity.INTENT_QR_CODE_DATA, data);
        this.webView.getActivity().startActivity(barcodeIntent);
    }

    @Override
    public void generateQRCode(String codeStr, Callback<String> callback) {
        String qrCodeBase64 = BarcodeUtils.createQRCodeBase64(codeStr, 512, 512);
        callback.callback(qrCodeBase64);
    }

    @Override
    public void scanQRCode(final QRScanCall.CameraType type, final Callback<String> callback, final int closeAfter, boolean cancelScan,  boolean showControls,  boolean playSoundOnScanSuccess) {
        if(cancelScan){
            this.webView.getActivity().sendBroadcast(new Intent(BROADCAST_FINISH_ACTIVITY));
        } else {
            this.webView.setCallback(ChaynsWebViewCallback.QR_CODE, new IValueCallback<String>() {
                @Override
                public void callback(String result) {
                    callback.callback(result);
                }
            });
            PermissionManager.checkPermission(this.webView.getActivity(), PermissionManager.PERMISSIONS.CAMERA, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean aBoolean) {
                    if(aBoolean) {
                        Intent intent = new Intent(SlitteApp.getAppContext(), CameraActivity.class);
                        // front camera requested
                        if(type.ordinal() == 2) {
                            intent.putExtra("INTENT_EXTRA_FRONT_CAMERA", true);
                        }
                        if(closeAfter > 0) {
                            intent.putExtra("INTENT_EXTRA_AUTO_CLOSE", closeAfter*1000);
                        }
                        ChaynsQRCodeFactory.this.webView.getActivity().startActivityForResult(intent, CameraActivity.REQUEST_IMAGE_CAPTURE);
                    }
                }
            });
        }
    }

    @Override
    public void showOPMQRCode() {
        if(LoginManager.getInstance().isLoggedIn() && this.webView.getActivity() != null) {
            if(AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE) != null) {
                Intent intent = new Intent(this.webView.getActivity(), PayByAppCardActivity.class);
                intent.setAction("INTENT_PBA_CREATE");
                this.webView.getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public synchronized void hiddenQRScan(boolean enabled, QRScanCall.CameraType cameraType, final Callback<String> scanCodeCallback) {
        // scans without a screen of its own until a code is read or the tapp disables the scan
        if (hiddenCamera != null) {
            hiddenCamera.setPreviewCallback(null);
            hiddenCamera.release();
            hiddenCamera = null;
        }
        if (!enabled) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int id = 0;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == (cameraType == QRScanCall.CameraType.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK)) {
                    id = i;
                }
            }
            hiddenCamera = Camera.open(id);
            hiddenCamera.setPreviewTexture(new SurfaceTexture(0));
            hiddenCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    try {
                        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                                new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
                        hiddenQRScan(false, null, null);
                        scanCodeCallback.callback(text);
                    } catch (ReaderException e) {
                        // no code in this frame
                    }
                }
            });
            hiddenCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
