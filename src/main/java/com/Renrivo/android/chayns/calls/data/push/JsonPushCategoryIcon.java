package com.Renrivo.android.chayns.calls.data.push;

public class JsonPushCategoryIcon {

    private String value;
    private String color;

    public JsonPushCategoryIcon(String value, String color) {
        this.value = value;
        this.color = color;
    }
}
