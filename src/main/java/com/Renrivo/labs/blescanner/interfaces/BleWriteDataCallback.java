package com.Renrivo.labs.blescanner.interfaces;

import com.Renrivo.labs.blescanner.enums.BleSendResultType;

public interface BleWriteDataCallback {
    void onSendResult(BleSendResultType sendResult);
}
