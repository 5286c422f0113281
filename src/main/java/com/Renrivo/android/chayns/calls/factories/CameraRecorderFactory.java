package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.CameraRecorderStartCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface CameraRecorderFactory {

    public void startCameraRecorder(boolean secondaryCamera, CameraRecorderStartCall.CameraType cameraType,
                                    CameraRecorderStartCall.VideoQuality videoQuality, int duration,
                                    String key, String filename, CameraRecorderStartCall.VideoEncoding videoEncoding);

    public String snapCameraRecorder(Callback<String> callback, String identifier);
}
