package com.Renrivo.android.chayns.api.models;

import java.util.List;

public class User {

    private List<PushSetting> pushSettings;

    private List<UacGroup> uacGroups;

    private Image image;

    private String language;

    public List<PushSetting> getPushSettings() {
        return pushSettings;
    }

    public List<UacGroup> getUacGroups() {
        return uacGroups;
    }

    public Image getImage() {
        return image;
    }

    public String getLanguage() {
        return language;
    }

    public static class UacGroup {

        private int id;

        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
