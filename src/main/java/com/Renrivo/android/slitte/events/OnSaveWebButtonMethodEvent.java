package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;

public class OnSaveWebButtonMethodEvent {
    private ActionBarWebButtonManager.WebButtonDataHolder data;
    private Tab tab;
    private boolean show;

    public OnSaveWebButtonMethodEvent(ActionBarWebButtonManager.WebButtonDataHolder data, Tab tab, boolean show) { this.data = data; this.tab = tab; this.show = show; }

    public ActionBarWebButtonManager.WebButtonDataHolder getData() {
        return data;
    }

    public Tab getTab() {
        return tab;
    }

    public boolean isShow() {
        return show;
    }
}
