package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Stores object under key; accessMode 0 public, 1 protected (only for the given groups), 2 private.
 */
public class SetObjectAppCacheCall extends BaseChaynsCall {
    @JSONRequired
    private String key;
    private Object object;
    private int accessMode;
    private ArrayList<Integer> groups;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().setAppCache(key, object, accessMode, groups);
    }
}
