package com.Renrivo.labs.blescanner.enums;

public enum BleSendResultType {
    SUCCESS,
    WRITE_FAILED,
    NOT_CONNECTED,
    COMMAND_QUEUE_TOO_BIG,
    EXECUTION_NEEDS_TOO_LONG,
    EXCEPTION,
    BIND_SERVICE_ERROR
}
