package com.Renrivo.android.slitte.network.events;

public class OnTabsChangedEvent {
    private boolean onlyLeftMenuChange;
    private boolean forceCloseDrawer;
    private boolean forceShowDrawer;
    private String tappName;

    public OnTabsChangedEvent(boolean onlyLeftMenuChange) {
        this.onlyLeftMenuChange = onlyLeftMenuChange;
    }

    public OnTabsChangedEvent(boolean onlyLeftMenuChange, boolean forceCloseDrawer) {
        this.onlyLeftMenuChange = onlyLeftMenuChange;
        this.forceCloseDrawer = forceCloseDrawer;
    }

    public boolean isOnlyLeftMenuChange() {
        return onlyLeftMenuChange;
    }

    public boolean forceCloseDrawer() {
        return forceCloseDrawer;
    }

    public boolean forceShowDrawer() {
        return forceShowDrawer;
    }

    public String getTappName() {
        return tappName;
    }
}
