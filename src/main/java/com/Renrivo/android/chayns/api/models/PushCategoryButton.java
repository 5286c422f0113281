package com.Renrivo.android.chayns.api.models;

public class PushCategoryButton {

    private int id;

    private String title;

    private boolean activeMode;

    private Icon icon;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActiveMode() {
        return activeMode;
    }

    public Icon getIcon() {
        return icon;
    }

    public static class Icon {

        private String value;

        private String color;

        public String getValue() {
            return value;
        }

        public String getColor() {
            return color;
        }
    }
}
