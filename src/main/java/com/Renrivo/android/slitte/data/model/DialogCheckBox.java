package com.Renrivo.android.slitte.data.model;

public class DialogCheckBox {

    private final String title;
    private boolean active;

    public DialogCheckBox(String title, boolean active) {
        this.title = title;
        this.active = active;
    }

    public String getTitle() { return title; }
    public boolean getActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
}
