package com.Renrivo.android.slitte.web.call;

import android.util.Log;

import com.Renrivo.android.chayns.calls.action.general.OtaRequestPermissionsCall;
import com.Renrivo.android.chayns.calls.action.general.OtaSendCommandCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.OtaFactory;
import com.Renrivo.android.slitte.manager.OtaKeyController;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsOtaFactory implements OtaFactory {

    private final IChaynsWebView webView;

    public ChaynsOtaFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onRequestOtaPermissions(Callback<OtaRequestPermissionsCall.RequestPermissionsResult> callback) {
        if(!OtaKeyController.getINSTANCE().allPermissionGranted()){
            try {
                OtaKeyController.getINSTANCE().requestPermissions(this.webView.getActivity());
            } catch (Exception e){
                Log.e("ChaynsOtaFactory","Request permission",e);
            }
        }
        callback.callback(new OtaRequestPermissionsCall.RequestPermissionsResult(OtaKeyController.getINSTANCE().allPermissionGranted(), null));
    }


    @Override
    public void executeOtaCommand(Integer commandType, OtaSendCommandCall.OtaVehicleBooking otaVehicleBooking, OtaSendCommandCall.OtaSettings settings, Callback<OtaSendCommandCall.OtaCommandResult> callback) {
        OtaKeyController.getINSTANCE().executeOtaCommand(commandType,otaVehicleBooking, settings,callback);
    }

    @Override
    public void setOtaServerTime(Long epochTimeMs) {
        OtaKeyController.getINSTANCE().setServerTime(epochTimeMs);
    }
}
