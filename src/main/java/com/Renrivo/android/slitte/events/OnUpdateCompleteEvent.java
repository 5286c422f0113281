package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.Globals;

public class OnUpdateCompleteEvent {
    private Globals.eDataTypes dataType;
    private boolean success;

    public OnUpdateCompleteEvent(Globals.eDataTypes dataType, boolean success) { this.dataType = dataType; this.success = success; }

    public Globals.eDataTypes getDataType() {
        return dataType;
    }

    public boolean isSuccess() {
        return success;
    }
}
