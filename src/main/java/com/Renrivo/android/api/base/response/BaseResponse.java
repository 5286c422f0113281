package com.Renrivo.android.api.base.response;

/**
 * Envelope of every site API answer: {success, data, timestamp}.
 */
public class BaseResponse<T> {

    private boolean success;

    private T data;

    private int timestamp;

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
