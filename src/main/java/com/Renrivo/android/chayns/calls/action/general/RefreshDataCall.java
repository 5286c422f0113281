package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Reloads the data whose DATA_TYPE bits are set in types; the callback is answered once per type.
 */
public class RefreshDataCall extends BaseChaynsCall {
    public enum DATA_TYPE {
        LOCATION_DATA(1), USER_DATA(2);

        private int value;

        DATA_TYPE(int aValue) {
            value = aValue;
        }

        public int getValue() {
            return value;
        }
    }

    @JSONRequired
    private int types;
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().refreshData(types, new Callback<DATA_TYPE>() {
            @Override
            public void callback(DATA_TYPE aType) {
                injectJavascript(aRequestHandler, callback, new RefreshDataCallResponse(aType.getValue()));
            }
        });
    }

    private class RefreshDataCallResponse {
        private int type;

        public RefreshDataCallResponse(int aType) {
            type = aType;
        }
    }
}
