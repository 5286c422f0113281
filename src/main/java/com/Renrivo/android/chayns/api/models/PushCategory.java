package com.Renrivo.android.chayns.api.models;

import java.util.List;

public class PushCategory {

    private String key;

    private String textInput;

    private List<PushCategoryButton> buttons;

    public String getKey() {
        return key;
    }

    public String getTextInput() {
        return textInput;
    }

    public List<PushCategoryButton> getButtons() {
        return buttons;
    }
}
