package com.Renrivo.android.slitte;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.facebook.CallbackManager;
import com.google.gson.Gson;

/**
 * Base of the screens that host tapp web views: Facebook callbacks, the wait cursor, the HTML5 video
 * container, the result of a closed internal URL and the uploads picked in the choosers of the bridge.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    public static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1002;

    public interface IActivityResult {
        UploadImageCall.Options getImageOptions();

        String getFileUploadServer();

        View getSnackbarContainer();
    }

    protected ProgressBar m_waitCursor;
    private CallbackManager m_callbackManager;
    private IActivityResult m_activityResult;
    private Intent m_chaynsCallResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_callbackManager = CallbackManager.Factory.create();
    }

    public void setActivityResultInterface(IActivityResult activityResult) {
        m_activityResult = activityResult;
    }

    public CallbackManager getCallbackManager() {
        return m_callbackManager;
    }

    public void showProgressBar() {
        setWaitCursorVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        setWaitCursorVisibility(View.GONE);
    }

    private void setWaitCursorVisibility(final int visibility) {
        if (m_waitCursor != null) {
            m_waitCursor.post(new Runnable() {
                @Override
                public void run() {
                    m_waitCursor.setVisibility(visibility);
                }
            });
        }
    }

    public FrameLayout getHTML5VideoContainer() {
        return (FrameLayout) findViewById(R.id.customViewContainer);
    }

    // The opener reads the string under BUNDLE_RESULT_OBJECT when this activity finishes
    public void setChaynsCallResultData(CloseInternalURLCall.CloseInternalURLCallData data) {
        Object result = data == null ? null : data.getData();
        m_chaynsCallResult = new Intent().putExtra("BUNDLE_RESULT_OBJECT",
                result == null || result instanceof String ? (String) result : new Gson().toJson(result));
    }

    @Override
    public void finish() {
        if (m_chaynsCallResult != null) {
            setResult(RESULT_OK, m_chaynsCallResult);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode >= ChaynsDataFactory.INTENT_IMAGE_CHOOSER && requestCode <= ChaynsDataFactory.INTENT_IMAGE_CHOOSER_WITH_RESPONSE
                && m_activityResult != null) {
            // 8248 and 8249 answer the file chooser callback, 8247 and 8250 the image upload callback
            final boolean file = requestCode == ChaynsDataFactory.INTENT_FILE_CHOOSER || requestCode == ChaynsDataFactory.INTENT_FILE_CHOOSER_IMAGE;
            final String path = resultCode == RESULT_OK ? getChosenFilePath(data) : null;
            final UploadImageCall.Options options = m_activityResult.getImageOptions();
            final String server = m_activityResult.getFileUploadServer();
            TaskExecutor.executeAsynchronous(new Runnable() {
                @Override
                public void run() {
                    if (file) {
                        new SlitteDataConnector().sendFile(path, server);
                    } else {
                        new SlitteDataConnector().sendTakenPicture(path, options);
                    }
                }
            });
        }
    }

    // A picked content is copied to a file; without a picked URI the camera wrote to cache.jpg
    private String getChosenFilePath(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return FileManager.getImagePath(this, FileManager.eImageTypes.CameraPicture, "cache.jpg");
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        String path = FileManager.getImagePath(this, FileManager.eImageTypes.CameraPicture, "upload." + (extension == null ? "jpg" : extension));
        try {
            return FileManager.saveFile(path, getContentResolver().openInputStream(uri)) ? path : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
