package com.Renrivo.android.slitte.web.call;

import android.hardware.Camera;
import android.media.MediaRecorder;

import com.Renrivo.android.chayns.calls.action.general.CameraRecorderStartCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.CameraRecorderFactory;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Records video from the camera in the background; a snap hands over what was recorded so far
 * (uploaded to the video server when one is given) and records on into a new file.
 */
public class ChaynsCameraRecorderFactory implements CameraRecorderFactory {

    private final IChaynsWebView webView;
    private Camera camera;
    private MediaRecorder recorder;
    private File file;
    private int facing, width, height, encoder, durationS;

    public ChaynsCameraRecorderFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public synchronized void startCameraRecorder(boolean enabled, CameraRecorderStartCall.CameraType cameraType, CameraRecorderStartCall.VideoQuality videoQuality,
                                                 int duration, String folderName, String snapFileName, CameraRecorderStartCall.VideoEncoding videoEncoding) {
        stopRecording();
        if (!enabled) {
            return;
        }
        facing = cameraType == CameraRecorderStartCall.CameraType.BACK ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        width = videoQuality == CameraRecorderStartCall.VideoQuality.LOW ? 320 : videoQuality == CameraRecorderStartCall.VideoQuality.HIGH ? 1280 : 640;
        height = width * 3 / 4;
        encoder = videoEncoding == CameraRecorderStartCall.VideoEncoding.H263 ? MediaRecorder.VideoEncoder.H263
                : videoEncoding == CameraRecorderStartCall.VideoEncoding.MPEG ? MediaRecorder.VideoEncoder.MPEG_4_SP : MediaRecorder.VideoEncoder.H264;
        durationS = duration;
        file = new File(new File(SlitteApp.getAppContext().getExternalFilesDir(null), folderName != null ? folderName : ""),
                (snapFileName != null ? snapFileName : "snap") + ".mp4");
        startRecording();
    }

    private void startRecording() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int id = 0;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    id = i;
                }
            }
            camera = Camera.open(id);
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(encoder);
            recorder.setVideoSize(width, height);
            if (durationS > 0) {
                recorder.setMaxDuration(durationS * 1000);
            }
            file.getParentFile().mkdirs();
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopRecording();
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public synchronized String snapCameraRecorder(final Callback<String> callback, final String videoServerUrl) {
        if (recorder == null) {
            callback.callback(null);
            return null;
        }
        stopRecording();
        final File snap = new File(file.getParent(), System.currentTimeMillis() + "_" + file.getName());
        file.renameTo(snap);
        startRecording();
        if (videoServerUrl == null || videoServerUrl.isEmpty()) {
            callback.callback(snap.getAbsolutePath());
        } else {
            TaskExecutor.executeAsynchronous(new Runnable() {
                @Override
                public void run() {
                    try {
                        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                .addFormDataPart("file", snap.getName(), RequestBody.create(MediaType.parse("video/mp4"), snap)).build();
                        new OkHttpClient().newCall(new Request.Builder().url(videoServerUrl).post(body).build()).execute().close();
                        callback.callback(snap.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.callback(null);
                    }
                }
            });
        }
        return snap.getAbsolutePath();
    }
}
