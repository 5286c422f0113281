package com.Renrivo.labs.blescanner.interfaces;

import com.Renrivo.labs.blescanner.enums.BleSendResultType;

public interface BleCommandQueueCallback {
    void onCommandReady();

    void onCommandError(BleSendResultType type);
}
