package com.Renrivo.android.slitte.events;

import android.net.Uri;
import android.webkit.ValueCallback;

public class OnFileChooserEvent {
    private ValueCallback<Uri> uploadMessage;
    private Uri imageUri;

    public OnFileChooserEvent(ValueCallback<Uri> uploadMessage, Uri imageUri) { this.uploadMessage = uploadMessage; this.imageUri = imageUri; }

    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    public Uri getImageUri() {
        return imageUri;
    }
}
