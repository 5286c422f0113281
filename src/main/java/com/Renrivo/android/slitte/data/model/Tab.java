package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.chayns.api.models.Cover;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.Suffix;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The app's tapp: the server's {@link Tapp} plus the state the app keeps for it.
 * getType() is the server's type value, a set of Tapp.TAPP_TYPE flags.
 */
public class Tab implements Parcelable, Comparable<Tab> {

    private int tappID;
    private int type;
    private String url;
    private String customUrl;
    private String text;
    private String name;
    private String headline;
    private String hintText;
    private String introText;
    private String icon;
    private String browser;
    private boolean sendAuthenticationHeader = true;
    private boolean resourceCaching = true;
    private boolean loadPostURL;
    private int rssDisplayType;
    private boolean showRSSDate = true;
    private int sortId;
    private boolean hideFromMenu;
    private boolean showOnlyAdminMode;
    private boolean requiresLogin;
    private ArrayList<Integer> uacIDs;
    private ArrayList<Tab> childs;
    private LayoutOptions layoutOptions = new LayoutOptions();
    private int sectionType;
    private Suffix suffix;
    private String suffixContentUrl;
    private Tab fallbackTapp;
    private Cover cover;
    private SubTapp subTapp;
    private long timestamp;
    private boolean selected;
    private boolean urlLoaded;
    private boolean loadOnFirstShow;
    private boolean injectHeader;
    private boolean hideTitleImage;

    public Tab() {
    }

    /** A shallow copy of other. */
    public Tab(Tab other) {
        for (java.lang.reflect.Field field : Tab.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.set(this, field.get(other));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public Tab(Tapp tapp) {
        tappID = tapp.getId();
        type = tapp.getType();
        url = tapp.getUrl();
        customUrl = tapp.getCustomUrl();
        text = tapp.getShowName();
        name = tapp.getInternalName();
        headline = tapp.getTitle();
        hintText = tapp.getSubTitle();
        icon = tapp.getIcon();
        sendAuthenticationHeader = tapp.isSendAuthenticationHeader();
        resourceCaching = tapp.isResourceCaching();
        loadPostURL = tapp.isPostTobitAccessToken();
        rssDisplayType = tapp.getRssDisplayType();
        showRSSDate = tapp.isShowRssDate();
        sortId = tapp.getSortId();
        hideFromMenu = tapp.isHideFromMenu();
        showOnlyAdminMode = tapp.isShowOnlyInAdminMode();
        requiresLogin = tapp.isRequiresLogin();
        uacIDs = tapp.getUacGroupIds();
        if (tapp.getLayoutOptions() != null) layoutOptions = tapp.getLayoutOptions();
        sectionType = tapp.getSectionType();
        suffix = tapp.getSuffix();
        suffixContentUrl = tapp.getSuffixContentUrl();
        cover = tapp.getCover();
        if (tapp.getFallbackTapp() != null) fallbackTapp = new Tab(tapp.getFallbackTapp());
        if (tapp.getTapps() != null) {
            childs = new ArrayList<>();
            for (Tapp child : tapp.getTapps()) childs.add(new Tab(child));
        }
    }

    public int getTappID() { return tappID; }
    public void setTappID(int tappID) { this.tappID = tappID; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getCustomUrl() { return customUrl; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHeadline() { return headline; }
    public void setHeadline(String headline) { this.headline = headline; }
    public String getHintText() { return hintText; }
    public void setHintText(String hintText) { this.hintText = hintText; }
    public String getIntroText() { return introText; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getBrowser() { return browser; }
    public boolean isSendAuthenticationHeader() { return sendAuthenticationHeader; }
    public boolean isResourceCaching() { return resourceCaching; }
    public boolean isLoadPostURL() { return loadPostURL; }
    public int getRssDisplayType() { return rssDisplayType; }
    public boolean getShowRSSDate() { return showRSSDate; }
    public int getSortId() { return sortId; }
    public boolean isHideFromMenu() { return hideFromMenu; }
    public boolean isShowOnlyAdminMode() { return showOnlyAdminMode; }
    public boolean requiresLogin() { return requiresLogin; }
    public ArrayList<Integer> getUACIDs() { return uacIDs; }
    public ArrayList<Tab> getChilds() { return childs; }
    public void setChilds(ArrayList<Tab> childs) { this.childs = childs; }
    public LayoutOptions getLayoutOptions() { return layoutOptions; }
    public int getSectionType() { return sectionType; }
    public void setSectionType(int sectionType) { this.sectionType = sectionType; }
    public Suffix getSuffix() { return suffix; }
    public void setSuffix(Suffix suffix) { this.suffix = suffix; }
    public String getSuffixContentUrl() { return suffixContentUrl; }
    public Tab getFallbackTapp() { return fallbackTapp; }
    public Cover getCover() { return cover; }
    public SubTapp getSubTapp() { return subTapp; }
    public void setSubTapp(SubTapp subTapp) { this.subTapp = subTapp; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean isUrlLoaded() { return urlLoaded; }
    public void setUrlLoaded(boolean urlLoaded) { this.urlLoaded = urlLoaded; }
    public boolean loadOnFirstShow() { return loadOnFirstShow; }
    public void setLoadOnFirstShow(boolean loadOnFirstShow) { this.loadOnFirstShow = loadOnFirstShow; }
    public boolean isInjectHeader() { return injectHeader; }
    public void setInjectHeader(boolean injectHeader) { this.injectHeader = injectHeader; }
    public boolean isHideTitleImage() { return hideTitleImage; }
    public void setHideTitleImage(boolean hideTitleImage) { this.hideTitleImage = hideTitleImage; }

    public boolean isSubTapp() {
        return this instanceof SubTapp;
    }

    /** A tapp is listed for the page unless it is hidden from the menu. */
    public boolean isDisplayed() {
        return !hideFromMenu;
    }

    public boolean isChaynsIdTapp() {
        return "ChaynsId".equalsIgnoreCase(name);
    }

    public boolean isURLHTTPS() {
        return url != null && url.toLowerCase().startsWith("https://");
    }

    /** True when only the admin UAC group (1) may see the tapp. */
    public boolean isOnlyInAdminUAC() {
        return uacIDs != null && !uacIDs.isEmpty() && uacIDs.size() == java.util.Collections.frequency(uacIDs, 1);
    }

    /** A group is hidden when the user's UAC groups open none of its children. */
    public boolean isTabGroupNotVisible(ArrayList<Integer> userUacIDs) {
        if (childs == null || childs.isEmpty()) return false;
        for (Tab child : childs) {
            if (child.uacIDs == null || child.uacIDs.isEmpty()) return false;
            if (userUacIDs != null) for (Integer id : userUacIDs) if (child.uacIDs.contains(id)) return false;
        }
        return true;
    }

    /** Whether a fragment built for the old tab must be rebuilt for this one. */
    public boolean hasChanged(Tab old) {
        return old == null || type != old.type || !equal(url, old.url) || !equal(customUrl, old.customUrl)
                || layoutOptions.getViewMode() != old.layoutOptions.getViewMode();
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int compareTo(Tab other) {
        return sortId < other.sortId ? -1 : (sortId == other.sortId ? 0 : 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Tab> CREATOR = new Creator<Tab>() {
        @Override
        public Tab createFromParcel(Parcel in) {
            try {
                Class<?> type = Class.forName(in.readString());
                return (Tab) new Gson().fromJson(in.readString(), type);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Tab[] newArray(int size) {
            return new Tab[size];
        }
    };
}
