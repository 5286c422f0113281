package com.Renrivo.android.slitte.events;

public class OnSelectTapEvent {

    public enum TapEventType {TAPPID, POSITION, NAME, TEXT, FIRSTTAPP, UNKNOWN}

    private TapEventType type;
    private int tappID;
    private int position;
    private String name;
    private String text;
    private String params;
    private boolean uiChoosen;
    private boolean menuForceClose;
    private boolean noDefaultSelect;
    private boolean selectFromHistory;
    private boolean onlyNormalTapp = true;

    /** id is a tapp ID, or a position for POSITION. */
    public OnSelectTapEvent(int id, String params, TapEventType type, boolean menuForceClose, boolean noDefaultSelect, boolean selectFromHistory) {
        this.type = type;
        if (type == TapEventType.POSITION) position = id; else tappID = id;
        this.params = params;
        this.menuForceClose = menuForceClose;
        this.noDefaultSelect = noDefaultSelect;
        this.selectFromHistory = selectFromHistory;
    }

    public OnSelectTapEvent(int id, String params, TapEventType type, boolean menuForceClose, boolean noDefaultSelect) {
        this(id, params, type, menuForceClose, noDefaultSelect, false);
    }

    public OnSelectTapEvent(int id, String params, TapEventType type, boolean menuForceClose) {
        this(id, params, type, menuForceClose, false, false);
    }

    public OnSelectTapEvent(boolean uiChoosen, int id, String params, TapEventType type, boolean menuForceClose) {
        this(id, params, type, menuForceClose, false, false);
        this.uiChoosen = uiChoosen;
    }

    public OnSelectTapEvent(int id, String params, boolean onlyNormalTapp, TapEventType type, boolean menuForceClose) {
        this(id, params, type, menuForceClose, false, false);
        this.onlyNormalTapp = onlyNormalTapp;
    }

    /** value is a name, show name or position (as text); UNKNOWN tries it as each of them. */
    public OnSelectTapEvent(String value, String params, TapEventType type) {
        this.type = type;
        this.params = params;
        if (type == TapEventType.NAME || type == TapEventType.UNKNOWN) name = value;
        if (type == TapEventType.TEXT || type == TapEventType.UNKNOWN) text = value;
        if (type == TapEventType.POSITION || type == TapEventType.UNKNOWN) position = parse(value);
        if (type == TapEventType.TAPPID || type == TapEventType.UNKNOWN) tappID = parse(value);
    }

    public OnSelectTapEvent(String value, String params) {
        this(value, params, TapEventType.UNKNOWN);
    }

    public OnSelectTapEvent(String value, String params, boolean menuForceClose) {
        this(value, params, TapEventType.UNKNOWN);
        this.menuForceClose = menuForceClose;
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return Integer.MIN_VALUE;	// no tapp's id or position
        }
    }

    public TapEventType getType() {
        return type;
    }

    public int getTappID() {
        return tappID;
    }

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getParams() {
        return params;
    }

    public boolean isUiChoosen() {
        return uiChoosen;
    }

    public boolean isMenuForceClose() {
        return menuForceClose;
    }

    public boolean isNoDefaultSelect() {
        return noDefaultSelect;
    }

    public boolean isSelectFromHistory() {
        return selectFromHistory;
    }

    public boolean isOnlyNormalTapp() {
        return onlyNormalTapp;
    }
}
