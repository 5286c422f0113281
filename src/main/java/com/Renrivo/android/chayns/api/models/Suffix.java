package com.Renrivo.android.chayns.api.models;

public class Suffix {

    private int tappId;

    private Value text;

    private Value icon;

    public int getTappId() {
        return tappId;
    }

    public Value getText() {
        return text;
    }

    public Value getIcon() {
        return icon;
    }

    /**
     * A text or an icon name, with its colour ("#RRGGBB" or "RRGGBB").
     */
    public static class Value {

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
