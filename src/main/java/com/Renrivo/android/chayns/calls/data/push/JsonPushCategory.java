package com.Renrivo.android.chayns.calls.data.push;

import java.util.List;

public class JsonPushCategory {

    private String key;
    private String textInput;
    private List<JsonPushCategoryButton> buttons;

    public JsonPushCategory(String key, String textInput, List<JsonPushCategoryButton> buttons) {
        this.key = key;
        this.textInput = textInput;
        this.buttons = buttons;
    }
}
