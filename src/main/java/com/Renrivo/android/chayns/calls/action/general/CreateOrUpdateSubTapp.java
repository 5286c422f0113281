/*
 * Hands a sub-tapp from JavaScript to the call interface after giving it a derived internal name.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Tapp;

/**
 * Dieser Call legt eine Sub-Tapp an oder aktualisiert sie.
 */
public class CreateOrUpdateSubTapp extends BaseChaynsCall{

    @JSONRequired
    private Tapp tapp;

    public CreateOrUpdateSubTapp() {
    }

    @Override
    public void call(final BaseCallsInterface bci) {
        // A missing tapp skips the call.
        if(tapp != null) {
            // The name comes from the tapp id, so tapp 42 becomes "SubTapp42"; any internal name
            // sent from JavaScript is overwritten.
            tapp.setInternalName("SubTapp" + tapp.getTappId());

            bci.getCallInterface().createOrUpdateSubTapp(tapp);
        }
    }

}
