package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Selects an album by id or, if no id is given, by name.
 */
public class SelectAlbumCall extends BaseChaynsCall {
    private Long id;
    private String name;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (id != null) {
            aRequestHandler.getCallInterface().selectAlbumById(id);
        } else if (name != null) {
            aRequestHandler.getCallInterface().selectAlbumByName(name);
        }
    }
}
