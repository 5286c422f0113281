/*
 * Reads a value from the app cache by key and access mode and returns it to the script callback,
 * wrapped in an object with a single object member.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class GetObjectAppCacheCall extends BaseChaynsCall {
    //region members
    @JSONRequired
    private String key;
    @JSONRequired
    private String callback;
    /**
     * Defaults to 0 when not given and is passed to getAppCache unchanged.
     */
    private int accessMode;
    //endregion

    //region actions
    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        // Both names are needed; without either one, the cache is not read at all.
        if (callback != null && key != null) {
            aRequestHandler.getCallInterface().getAppCache(key, accessMode, new Callback<Object>() {
                @Override
                public void callback(Object aObject) {
                    // A null cache result is sent as null itself rather than as a wrapper holding
                    // null, so a missing entry reaches the script as plain null.
                    injectJavascript(aRequestHandler, callback, aObject != null ? new GetObjectAppCacheCallResponse(aObject) : null);
                }
            });
        }
    }
    //endregion

    //region classes
    private class GetObjectAppCacheCallResponse {
        private Object object;

        public GetObjectAppCacheCallResponse(Object aObject) {
            object = aObject;
        }
    }
    //endregion
}
