/*
 * Read-only snapshot of one location's settings: ids and names, images and a title video, position
 * and check-in limits, design, imprint, push categories and types, analytics ids and feature
 * flags. Every method returns a field unchanged, so the values come from outside the class. When
 * nothing sets a field, getters return its initial value: false, 0 or null in most cases, but true
 * for the flags that start true and -1 for the check-in distance.
 */
package com.Renrivo.android.chayns.api.models;

import java.util.List;

public class LocationSettings {

    private String facebookId;

    private boolean chaynsProLicense;

    private Image logoImage;

    private Image titleImage;

    private Image titleBrandingImage;

    private Image splashBrandingImage;

    private Image splashImage;

    private Image secondLayerImage;

    private String radioStream;

    private boolean allowGoogleAnalytics;

    /**
     * Starts true, so the login button counts as shown unless false is stored; facebookConnect,
     * resourceCaching and enableChaynsId follow the same default-true rule.
     */
    private boolean showLoginButton = true;

    private int beaconTimestamp;

    private GeoPosition position;

    private String checkInNotice;

    /**
     * Starts at -1 rather than 0, so an object whose distance was never set returns -1 from
     * getMaxCheckInDistance, while 0 can only come from stored data.
     */
    private int maxCheckInDistance = -1;

    private boolean facebookConnect = true;

    private String locationPersonId;

    private String locationName;

    private String language;

    private boolean resourceCaching = true;

    private VersionInfo versionInfo;

    private String domain;

    private Design design;

    private Video titleVideo;

    private Imprint imprint;

    private String loginDialogUrl;

    private boolean enableChaynsId = true;
    /**
     * None of the three lists is initialized here, so each getter returns null rather than an
     * empty list when no value was set, and callers must check before iterating.
     */
    private List<PushCategory> pushCategories;
    private List<PushType> pushTypes;
    private List<String> gaIds;

    private boolean enableAds;

    private boolean forceLogin;

    public String getFacebookId() {
        return facebookId;
    }

    /**
     * Reads the same field as isChaynsProLicense further down, so the two spellings always return
     * the same value.
     */
    public boolean isChaynsProLicence() {
        return chaynsProLicense;
    }

    public Image getLogoImage() {
        return logoImage;
    }

    public Image getTitleImage() {
        return titleImage;
    }

    public Image getTitleBrandingImage() {
        return titleBrandingImage;
    }

    public Image getSplashBrandingImage() {
        return splashBrandingImage;
    }

    public Image getSplashImage() {
        return splashImage;
    }

    public String getRadioStream() {
        return radioStream;
    }

    public boolean isAllowGoogleAnalytics() {
        return allowGoogleAnalytics;
    }

    public boolean isShowLoginButton() {
        return showLoginButton;
    }

    public int getBeaconTimestamp() {
        return beaconTimestamp;
    }

    public GeoPosition getPosition() {
        return position;
    }

    public int getMaxCheckInDistance() {
        return maxCheckInDistance;
    }

    public String getCheckInNotice() {
        return checkInNotice;
    }

    public boolean isFacebookConnect() {
        return facebookConnect;
    }

    public String getLocationPersonId() {
        return locationPersonId;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isResourceCaching() {
        return resourceCaching;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public String getDomain() {
        return domain;
    }

    public Design getDesign() {
        return design;
    }

    public Image getSecondLayerImage() {
        return secondLayerImage;
    }

    public Video getTitleVideo() {
        return titleVideo;
    }

    public Imprint getImprint() {
        return imprint;
    }

    public boolean isChaynsProLicense() {
        return chaynsProLicense;
    }

    public String getLoginDialogUrl() {
        return loginDialogUrl;
    }

    /**
     * Returns the stored list reference itself, so changes made through the result also change
     * this object's list.
     */
    public List<PushCategory> getPushCategories() {
        return pushCategories;
    }

    public List<PushType> getPushTypes() {
        return pushTypes;
    }

    public List<String> getGaIds() {
        return gaIds;
    }

    public boolean isEnableChaynsId() {
        return enableChaynsId;
    }

    public boolean isEnableAds() {
        return enableAds;
    }

    public boolean isForceLogin() {
        return forceLogin;
    }
}
