package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class RequestPermissionCall extends BaseChaynsCall {
    /**
     * Same order as PermissionManager.PERMISSIONS, which is indexed by getValue().
     */
    public enum PERMISSIONS {
        CALENDAR(0), CAMERA(1), CONTACTS(2), LOCATION(3), PHONE(4), SENSORS(5), SMS(6), STORAGE(7), MICROPHONE(8);

        private int value;

        PERMISSIONS(int aValue) {
            value = aValue;
        }

        public int getValue() {
            return value;
        }
    }

    @JSONRequired
    private int permission;
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (permission >= 0 && permission < PERMISSIONS.values().length) {
            aRequestHandler.getCallInterface().requestPermission(PERMISSIONS.values()[permission], new Callback<Boolean>() {
                @Override
                public void callback(Boolean aGranted) {
                    injectJavascript(aRequestHandler, callback, new RequestPermissionCallResponse(aGranted));
                }
            });
        }
    }

    private class RequestPermissionCallResponse {
        private boolean granted;

        public RequestPermissionCallResponse(boolean aGranted) {
            granted = aGranted;
        }
    }
}
