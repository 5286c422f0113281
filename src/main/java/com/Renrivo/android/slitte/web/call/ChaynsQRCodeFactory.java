package com.Renrivo.android.slitte.web.call;

import android.content.Intent;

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

public class ChaynsQRCodeFactory implements QRCodeFactory {

    private static final String BROADCAST_FINISH_ACTIVITY = "BROADCAST_FINISH_CAMERA_ACTIVITY";

    private IChaynsWebView webView;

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
    public void hiddenQRScan(boolean onlyOnSuccess, QRScanCall.CameraType cameraType, Callback<String> scanCodeCallback) {

    }
}
