/*
 * Caches location, device and push settings for the app, each backed by a JSON string in
 * preferences. The singleton constructor restores all three from storage; when no location
 * settings were ever saved, it parses a bundled string resource and saves that instead. The save
 * methods replace the in-memory value and write it back as JSON. Most getters read
 * locationSettings and fall back to a default when it or a nested part is null. Push changes are
 * kept locally; sendPushSettings marks them unsaved and starts the data service, and setPushSaved
 * records the result.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Intent;

import com.Renrivo.android.chayns.api.models.DeviceSettings;
import com.Renrivo.android.chayns.api.models.Imprint;
import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.chayns.api.models.Logging;
import com.Renrivo.android.chayns.api.models.PushCategory;
import com.Renrivo.android.chayns.api.models.PushCategoryButton;
import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.api.models.PushType;
import com.Renrivo.android.chayns.api.models.VersionInfo;
import com.Renrivo.android.chayns.api.models.response.DeviceSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.LocationSettingsResponse;
import com.Renrivo.android.chayns.calls.data.push.JsonPushCategory;
import com.Renrivo.android.chayns.calls.data.push.JsonPushCategoryButton;
import com.Renrivo.android.chayns.calls.data.push.JsonPushCategoryIcon;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SettingsManager {

    private static SettingsManager INSTANCE;

    /**
     * Null until a successful response is loaded or saved; the getters below check for this before
     * reading.
     */
    private LocationSettings locationSettings;
    private DeviceSettings deviceSettings;
    private List<PushSetting> pushSettings;

    private Gson gson = new Gson();
    /**
     * Persisted flag; sendPushSettings clears it and setPushSaved sets it again.
     */
    private boolean pushSaved;

    /**
     * A stored response that parses to null or reports failure leaves its field null, so the
     * getters return their defaults.
     */
    private SettingsManager() {
        String locationResponse = Preferences.getPreference(SlitteApp.getAppContext(false), "PREF_SETTINGS_LOCATION", null);

        if (locationResponse != null) {
            LocationSettingsResponse response = gson.fromJson(locationResponse, LocationSettingsResponse.class);
            if (response != null && response.isSuccess()) {
                locationSettings = response.getData();
            }
        } else {
            // Runs only when nothing was stored yet; the bundled defaults are saved, which also
            // sets locationSettings if they parse and report success.
            saveLocationSetttingsResponse(getLocalSettings());
        }

        String deviceResponse = Preferences.getPreference(SlitteApp.getAppContext(false), "PREF_SETTINGS_DEVICE", null);

        if (deviceResponse != null) {
            DeviceSettingsResponse response = gson.fromJson(deviceResponse, DeviceSettingsResponse.class);
            if (response != null && response.isSuccess()) {
                deviceSettings = response.getData();
            }
        }

        Preferences.getPreference(SlitteApp.getAppContext(false), "PREF_SETTINGS_MYCHAYNS_PUSH", null);

        String pushSettingsResponse = Preferences.getPreference(SlitteApp.getAppContext(false), "PREF_SETTINGS_PUSH", null);

        if (pushSettingsResponse != null) {
            // The TypeToken keeps the generic element type, so Gson builds PushSetting objects
            // rather than plain maps.
            pushSettings = gson.fromJson(pushSettingsResponse, new TypeToken<ArrayList<PushSetting>>() {
            }.getType());
        } else {
            // Starts empty so getPushSetting and savePushSetting can iterate it directly.
            pushSettings = new ArrayList<>();
        }

        pushSaved = Preferences.getPreference(SlitteApp.getAppContext(false), "PREF_SETTINGS_PUSH_SAVED", false);
    }

    /**
     * Parses the bundled location settings resource; any parse error is printed and yields null,
     * which saveLocationSetttingsResponse then ignores.
     */
    private LocationSettingsResponse getLocalSettings() {
        LocationSettingsResponse response = null;
        try {
            response = new Gson().fromJson(SlitteApp.getAppContext(false).getString(R.string.locationsettingsv5), LocationSettingsResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    public static SettingsManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new SettingsManager();
        }

        return INSTANCE;
    }

    /**
     * A null or unsuccessful response is ignored, so the previous settings stay in memory and in
     * storage. The whole response is stored, not just its data, because the constructor parses
     * that shape back.
     */
    public void saveLocationSetttingsResponse(LocationSettingsResponse response) {
        if (response != null && response.isSuccess()) {
            this.locationSettings = response.getData();
            Preferences.setPreference(SlitteApp.getAppContext(false), "PREF_SETTINGS_LOCATION", gson.toJson(response));
        }
    }

    /**
     * Same rules as the location variant, under its own preference key.
     */
    public void saveDeviceSettingsResponse(DeviceSettingsResponse response) {
        if (response != null && response.isSuccess()) {
            this.deviceSettings = response.getData();
            Preferences.setPreference(SlitteApp.getAppContext(false), "PREF_SETTINGS_DEVICE", gson.toJson(response));
        }
    }

    /**
     * Keeps the given list object and persists it, so later savePushSetting calls edit this same
     * list.
     */
    public void saveUserPushSettings(List<PushSetting> pushSettings) {
        this.pushSettings = pushSettings;
        Preferences.setPreference(SlitteApp.getAppContext(false), "PREF_SETTINGS_PUSH", gson.toJson(this.pushSettings));
    }

    /**
     * Returns 1 or 0 instead of a boolean; 0 also when no settings are loaded.
     */
    public int getFacebookConnect() {
        return locationSettings != null && locationSettings.isFacebookConnect() ? 1 : 0;
    }

    public String getStreamURL() {
        return locationSettings != null ? locationSettings.getRadioStream() : null;
    }

    public String getLocationPersonID() {
        return locationSettings != null ? locationSettings.getLocationPersonId() : null;
    }

    public String getLocationName() {
        return locationSettings != null ? locationSettings.getLocationName() : null;
    }

    public boolean showLoginButton() {
        return locationSettings != null && locationSettings.isShowLoginButton();
    }

    public String getCheckInNotice() {
        return locationSettings != null ? locationSettings.getCheckInNotice() : null;
    }

    public String getFacebookID() {
        return locationSettings != null ? locationSettings.getFacebookId() : null;
    }

    /**
     * Returns -1 when no settings are loaded.
     */
    public int getMaxCheckInDistance() {
        return locationSettings != null ? locationSettings.getMaxCheckInDistance() : -1;
    }

    /**
     * Falls back to 0.0 when the settings or their position are missing; the same holds for the
     * longitude below.
     */
    public double getLatitude() {
        return locationSettings != null && locationSettings.getPosition() != null ? locationSettings.getPosition().getLatitude() : 0.0;
    }

    public double getLongitude() {
        return locationSettings != null && locationSettings.getPosition() != null ? locationSettings.getPosition().getLongitude() : 0.0;
    }

    public boolean isChaynsProLicence() {
        return locationSettings != null ? locationSettings.isChaynsProLicence() : false;
    }

    public boolean isAllowGoogleAnalytics() {
        return locationSettings != null && locationSettings.isAllowGoogleAnalytics();
    }

    public int getLayoutMode() {
        return locationSettings != null && locationSettings.getDesign() != null ? locationSettings.getDesign().getLayoutMode() : 0;
    }

    /**
     * Unlike most flags here, this defaults to true when no settings are loaded.
     */
    public boolean isResourceCaching() {
        return locationSettings == null || locationSettings.isResourceCaching();
    }

    public VersionInfo getVersionInfo() {
        return locationSettings != null ? locationSettings.getVersionInfo() : null;
    }

    public String getDomain() {
        return locationSettings != null ? locationSettings.getDomain() : null;
    }

    /**
     * Prefixes the stored colour with '#', so a stored ff0000 becomes #ff0000; the two header
     * colours below are returned without a prefix.
     */
    public String getThemeColor() {
        return locationSettings != null && locationSettings.getDesign() != null && locationSettings.getDesign().getColor() != null ? "#" + locationSettings.getDesign().getColor() : null;
    }

    public String getActionBarColor() {
        return locationSettings != null && locationSettings.getDesign() != null && locationSettings.getDesign().getHeaderBarColor() != null ? locationSettings.getDesign().getHeaderBarColor() : null;
    }

    public String getHeaderBarFrontColor() {
        return locationSettings != null && locationSettings.getDesign() != null && locationSettings.getDesign().getHeaderBarFrontColor() != null ? locationSettings.getDesign().getHeaderBarFrontColor() : null;
    }

    /**
     * Maps colour mode 1 to DARK and 2 to PURE; 0, any other value and missing settings give
     * LIGHT.
     */
    public ColorManager.MODE getThemeMode() {
        ColorManager.MODE mode = ColorManager.MODE.LIGHT;

        if (locationSettings != null && locationSettings.getDesign() != null) {
            switch (locationSettings.getDesign().getColorMode()) {
                case 0:
                default:
                    mode = ColorManager.MODE.LIGHT;
                    break;
                case 1:
                    mode = ColorManager.MODE.DARK;
                    break;
                case 2:
                    mode = ColorManager.MODE.PURE;
                    break;
            }
        }

        return mode;
    }

    public Imprint getImprint() {
        return locationSettings != null && locationSettings.getImprint() != null ? locationSettings.getImprint() : null;
    }

    /**
     * Never returns null: a new Logging object is returned when the device settings or their
     * logging part are missing.
     */
    public Logging getLogging() {
        return deviceSettings != null && deviceSettings.getLogging() != null ? deviceSettings.getLogging() : new Logging();
    }

    /**
     * When the list is null or empty and push types are known, fills it with one default
     * PushSetting per type id, so types with ids 3 and 5 give two settings with those ids. The
     * filled list stays in memory until a save writes it out. Returns null if the list was set to
     * null and no push types exist.
     */
    public List<PushSetting> getPushSettings() {

        if (pushSettings == null || pushSettings.size() == 0) {
            if (getPushTypes() != null) {
                if (pushSettings == null) {
                    pushSettings = new ArrayList<>();
                }
                for (int i = 0; i < getPushTypes().size(); i++) {
                    PushSetting pushSetting = new PushSetting();
                    pushSetting.setId(getPushTypes().get(i).getId());
                    pushSettings.add(pushSetting);
                }
            }
        }

        return pushSettings;
    }

    /**
     * Returns the stored setting with this id, or else a new setting that carries only the id;
     * that new setting is not added to the list.
     */
    public PushSetting getPushSetting(int id) {
        for (int i = 0; i < pushSettings.size(); i++) {
            if (id == pushSettings.get(i).getId()) {
                return pushSettings.get(i);
            }
        }

        PushSetting pushSetting = new PushSetting();
        pushSetting.setId(id);

        return pushSetting;
    }

    /**
     * Persists the unsaved flag first, then asks SlitteDataService, through the SLITTE_SETTING
     * extra, to send the settings. If the service fails to start, the error is only printed and
     * the flag stays false.
     */
    public void sendPushSettings() {
        pushSaved = false;
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_PUSH_SAVED", pushSaved);

        Intent intent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
        intent.putExtra("SLITTE_SETTING", 1);

        try {
            SlitteApp.getAppContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the entry with the same id or appends a new one, then persists the whole list; a
     * null setting is ignored.
     */
    public void savePushSetting(PushSetting pushSetting) {
        if (pushSetting != null) {
            boolean found = false;
            for (int i = 0; i < pushSettings.size(); i++) {
                if (pushSetting.getId() == pushSettings.get(i).getId()) {
                    pushSettings.set(i, pushSetting);
                    found = true;
                    break;
                }
            }

            if (!found) {
                pushSettings.add(pushSetting);
            }

            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_PUSH", gson.toJson(pushSettings));
        }
    }

    public void setPushSaved(boolean saved) {
        this.pushSaved = saved;
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_PUSH_SAVED", this.pushSaved);
    }

    public boolean isPushSaved() {
        return this.pushSaved;
    }

    public List<PushType> getPushTypes() {
        return locationSettings != null ? locationSettings.getPushTypes() : null;
    }

    public List<PushCategory> getPushCategories() {
        return locationSettings != null ? locationSettings.getPushCategories() : null;
    }

    /**
     * The key match ignores case; returns the first matching category, or null.
     */
    public PushCategory getPushCategory(String categoryKey) {
        if (getPushCategories() != null) {
            for (PushCategory pushCategory : getPushCategories()) {
                if (pushCategory.getKey().equalsIgnoreCase(categoryKey)) {
                    return pushCategory;
                }
            }
        }
        return null;
    }

    /**
     * Finds the category the same way as getPushCategory, then copies it and each of its buttons
     * into the Json types. An icon is built only for a button that has one. Returns null when no
     * category matches.
     */
    public JsonPushCategory getJsonPushCategory(String categoryKey) {
        JsonPushCategory pushCategory = null;

        com.Renrivo.android.chayns.api.models.PushCategory tmpCategory = null;

        if (getPushCategories() != null) {
            for (com.Renrivo.android.chayns.api.models.PushCategory cat : getPushCategories()) {
                if (cat.getKey().equalsIgnoreCase(categoryKey)) {
                    tmpCategory = cat;
                    break;
                }
            }
        }

        if (tmpCategory != null) {
            List<JsonPushCategoryButton> buttons = new ArrayList<>();

            for (PushCategoryButton pushCategoryButton : tmpCategory.getButtons()) {
                JsonPushCategoryIcon icon = null;
                if (pushCategoryButton.getIcon() != null) {
                    icon = new JsonPushCategoryIcon(pushCategoryButton.getIcon().getValue(), pushCategoryButton.getIcon().getColor());
                }
                JsonPushCategoryButton button = new JsonPushCategoryButton(pushCategoryButton.getId(), pushCategoryButton.getTitle(), pushCategoryButton.isActiveMode(), icon);
                buttons.add(button);
            }

            pushCategory = new JsonPushCategory(tmpCategory.getKey(), tmpCategory.getTextInput(), buttons);
        }

        return pushCategory;
    }

    public long getBeaconTimestamp() {
        return locationSettings != null ? locationSettings.getBeaconTimestamp() : 0;
    }

    public String getLoginDialogUrl() {
        return locationSettings != null ? locationSettings.getLoginDialogUrl() : null;
    }

    public List<String> getGaIds() {
        return locationSettings != null ? locationSettings.getGaIds() : null;
    }

    public boolean isEnabledAds() {
        return locationSettings != null && locationSettings.isEnableAds();
    }

    /**
     * A font chosen in the app under PREF_INTERNAL_FONT_SELECTION wins over the design font from
     * the location settings; when neither exists, the font is 1.
     */
    public int getFont() {
        int font = 1;

        if (Preferences.exists(SlitteApp.getAppContext(), "PREF_INTERNAL_FONT_SELECTION")) {
            font = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_INTERNAL_FONT_SELECTION", 1);
        } else if (locationSettings != null && locationSettings.getDesign() != null && locationSettings.getDesign().getFont() != null) {
            font = locationSettings.getDesign().getFont().getId();
        }

        return font;
    }

    public String getLocationLanguage() {
        return locationSettings != null ? locationSettings.getLanguage() : null;
    }

    public boolean isForceLogin() {
        return locationSettings != null && locationSettings.isForceLogin();
    }

    /**
     * Returns false regardless of any loaded settings.
     */
    public boolean isChaynsIDEnabled() {
        return false;
    }

    private boolean chaynsIDVisible;
}
