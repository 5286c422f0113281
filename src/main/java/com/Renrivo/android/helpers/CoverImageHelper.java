package com.Renrivo.android.helpers;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.utils.Preferences;

import org.json.JSONObject;

/**
 * Per tapp: the timestamps of the cover files saved under TappCover/&lt;tappId&gt;, -1 for none.
 */
public class CoverImageHelper {

    private static final String IMAGES = "PREFERENCES_TAPP_TITLE_IMAGE_TIMESTAMPS";
    private static final String SECOND_LAYERS = "PREFERENCES_TAPP_SECOND_LAYER_IMAGE_TIMESTAMPS";
    private static final String VIDEOS = "PREFERENCES_TAPP_TITLE_VIDEO_TIMESTAMPS";

    public static int getTitleImageTimestamp(int tappId) { return get(IMAGES, tappId); }
    public static int getTitleSecondLayerTimestamp(int tappId) { return get(SECOND_LAYERS, tappId); }
    public static int getTitleVideoTimestamp(int tappId) { return get(VIDEOS, tappId); }

    /** remove drops the entry (the file is gone); else timestamp is stored for the downloaded file. */
    public static void setTitleImageTimestamp(int tappId, int timestamp, boolean remove) { set(IMAGES, tappId, timestamp, remove); }
    public static void setTitleSecondLayerTimestamp(int tappId, int timestamp, boolean remove) { set(SECOND_LAYERS, tappId, timestamp, remove); }
    public static void setTitleVideoTimestamp(int tappId, int timestamp, boolean remove) { set(VIDEOS, tappId, timestamp, remove); }

    public static void deleteTitleImageFile(int tappId) { delete(tappId, "background_image.png"); }
    public static void deleteTitleSecondLayerFile(int tappId) { delete(tappId, "background_second_layer.png"); }
    public static void deleteTitleVideoFile(int tappId) { delete(tappId, "background_title_video.mp4"); }

    private static JSONObject load(String key) {
        try {
            return new JSONObject(Preferences.getPreference(SlitteApp.getAppContext(), key, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static int get(String key, int tappId) {
        return load(key).optInt(String.valueOf(tappId), -1);
    }

    private static synchronized void set(String key, int tappId, int timestamp, boolean remove) {
        JSONObject timestamps = load(key);
        try {
            if (remove) timestamps.remove(String.valueOf(tappId));
            else timestamps.put(String.valueOf(tappId), timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Preferences.setPreference(SlitteApp.getAppContext(), key, timestamps.toString());
    }

    private static void delete(int tappId, String fileName) {
        FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.TappCover, fileName, String.valueOf(tappId)));
    }
}
