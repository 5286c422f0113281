/*
 * Asks the host to request OTA permissions and injects the outcome into the script callback: a
 * success flag and the list of missing rights.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONOptionalRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public class OtaRequestPermissionsCall extends BaseChaynsCall {
    //region inner classes
    public static class RequestPermissionsResult {
        private ArrayList<String> missingRights;
        private Boolean successful;

        /**
         * The boxed Boolean lets successful be null; the list is stored as given.
         */
        public RequestPermissionsResult(Boolean aSuccessful, ArrayList<String> aMissingRights) {
            missingRights = aMissingRights;
            successful = aSuccessful;
        }
    }
    //endregion

    //region members
    @JSONOptionalRequired
    private String callback;
    //endregion

    //region actions
    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        // callback may be absent and is passed on unchecked, so the request is still made when
        // there is no name to answer to.
        aRequestHandler.getCallInterface().onRequestOtaPermissions(new Callback<RequestPermissionsResult>() {
            @Override
            public void callback(RequestPermissionsResult aRequestPermissionsResult) {
                injectJavascript(aRequestHandler, callback, aRequestPermissionsResult);
            }
        });
    }
    //endregion
}
