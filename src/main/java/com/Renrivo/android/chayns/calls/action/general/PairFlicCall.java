package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONArray;

/**
 * Pairs (enabled: true) a Flic button with an action or unpairs it (enabled: false).
 */
public class PairFlicCall extends BaseChaynsCall {
    //region inner classes
    public static class PairResult {
        private Boolean success;
        private Integer actionId, errorCode;
        private String identifier, errorMessage;
        private JsonElement response;

        public PairResult(Boolean aSuccess, Integer aActionId, String aIdentifier, JSONArray aResponse, Integer aErrorCode, String aErrorMessage) {
            success = aSuccess;
            actionId = aActionId;
            identifier = aIdentifier;
            response = aResponse != null ? new JsonParser().parse(aResponse.toString()) : null;
            errorCode = aErrorCode;
            errorMessage = aErrorMessage;
        }
    }

    public static class UnpairResult {
        private Boolean success;
        private String identifier;

        public UnpairResult(Boolean aSuccess, String aIdentifier) {
            success = aSuccess;
            identifier = aIdentifier;
        }
    }
    //endregion

    //region members
    @JSONRequired
    private boolean enabled;
    private Integer actionId, overrideBehaviour, clickType;
    private String identifier;
    @JSONRequired
    private String callback;
    //endregion

    //region actions
    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (enabled) {
            aRequestHandler.getCallInterface().pairFlicButton(actionId, identifier, overrideBehaviour, clickType, new Callback<PairResult>() {
                @Override
                public void callback(PairResult aPairResult) {
                    injectJavascript(aRequestHandler, callback, aPairResult);
                }
            });
        } else {
            aRequestHandler.getCallInterface().unpairFlicButton(actionId, identifier, clickType, new Callback<UnpairResult>() {
                @Override
                public void callback(UnpairResult aUnpairResult) {
                    injectJavascript(aRequestHandler, callback, aUnpairResult);
                }
            });
        }
    }
    //endregion
}
