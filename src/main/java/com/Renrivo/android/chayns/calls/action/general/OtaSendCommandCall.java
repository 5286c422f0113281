package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Sends commandType for the vehicle booking to the car key SDK and answers its result.
 */
public class OtaSendCommandCall extends BaseChaynsCall {
    public static class OtaVehicleBooking {
    }

    public static class OtaSettings {
    }

    public static class OtaCommandResult {
    }

    @JSONRequired
    private Integer commandType;
    private OtaVehicleBooking booking;
    private OtaSettings settings;
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().executeOtaCommand(commandType, booking, settings, new Callback<OtaCommandResult>() {
            @Override
            public void callback(OtaCommandResult aResult) {
                injectJavascript(aRequestHandler, callback, aResult);
            }
        });
    }
}
