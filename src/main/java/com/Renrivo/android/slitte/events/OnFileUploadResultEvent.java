package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.data.model.FileUploadResponse;

public class OnFileUploadResultEvent {
    private FileUploadResponse response;

    public OnFileUploadResultEvent() {}
    public OnFileUploadResultEvent(FileUploadResponse response) { this.response = response; }

    public FileUploadResponse getResponse() {
        return response;
    }
}
