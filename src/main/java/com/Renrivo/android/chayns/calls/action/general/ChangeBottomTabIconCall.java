package com.Renrivo.android.chayns.calls.action.general;

import android.text.TextUtils;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Dieser Call ändert das Icon des Tabs mit der angegebenen tappId im unteren Menü.
 */
public class ChangeBottomTabIconCall extends BaseChaynsCall {

    @JSONRequired
    private int tappId;

    @JSONRequired
    private String icon;

    @Override
    public void call(BaseCallsInterface bci) {
        if (icon != null && !TextUtils.isEmpty(icon)) {
            bci.getCallInterface().changeBottomMenuItemIcon(tappId, icon);
        }
    }
}
