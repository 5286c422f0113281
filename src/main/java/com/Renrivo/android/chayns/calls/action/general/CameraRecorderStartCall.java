/*
 * Maps the loosely typed JavaScript options for the camera recorder onto enums and starts the
 * recorder with them. Each string option is matched case-insensitively against the non-default
 * names only. The numeric and path options pass through unchanged, and no result is reported back
 * to the script.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Dieser Call startet die Kameraaufnahme.
 * Fehlende oder unbekannte Werte fallen auf FRONT, MEDIUM und H264 zurück.
 */
public class CameraRecorderStartCall extends BaseChaynsCall {

    /**
     * Passed through as is; the recorder call is made whatever its value.
     */
    private boolean enabled;

    private String cameraType;

    private String videoQuality;

    /**
     * Sent as given; an absent value leaves the field default 0.
     */
    private int videoDuration;

    private String folderName;

    private String snapFileName;

    private String videoEncoding;

    public CameraRecorderStartCall() {
    }

    @Override
    public void call(final BaseCallsInterface bci) {

        CameraType cType = CameraType.FRONT;

        // For example "back" and "Back" both select BACK, while "rear" stays FRONT.
        if (cameraType != null && cameraType.equalsIgnoreCase("BACK")) {
            cType = CameraType.BACK;
        }

        // Only LOW and HIGH are tested; "medium" lands on the default without a branch of its own.
        VideoQuality vQuality = VideoQuality.MEDIUM;

        if (videoQuality != null && videoQuality.equalsIgnoreCase("LOW")) {
            vQuality = VideoQuality.LOW;
        } else if (videoQuality != null && videoQuality.equalsIgnoreCase("HIGH")) {
            vQuality = VideoQuality.HIGH;
        }

        VideoEncoding vEncoding = VideoEncoding.H264;

        // For example "mpeg" gives MPEG, while "H.264" with a dot matches nothing and stays H264.
        if (videoEncoding != null && videoEncoding.equalsIgnoreCase("H263")) {
            vEncoding = VideoEncoding.H263;
        } else if (videoEncoding != null && videoEncoding.equalsIgnoreCase("MPEG")) {
            vEncoding = VideoEncoding.MPEG;
        }

        bci.getCallInterface().startCameraRecorder(enabled, cType, vQuality, videoDuration, folderName,snapFileName, vEncoding);
    }

    public enum CameraType {
        BACK,
        FRONT
    }

    public enum VideoQuality {
        LOW,
        MEDIUM,
        HIGH
    }

    public enum VideoEncoding {
        H263,
        MPEG,
        H264
    }
}
