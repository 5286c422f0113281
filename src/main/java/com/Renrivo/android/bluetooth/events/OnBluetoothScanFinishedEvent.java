package com.Renrivo.android.bluetooth.events;

public class OnBluetoothScanFinishedEvent {
    private boolean finished;

    public OnBluetoothScanFinishedEvent(boolean finished) { this.finished = finished; }

    public boolean isFinished() {
        return finished;
    }
}
