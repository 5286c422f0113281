package com.Renrivo.android.slitte.json.push;

import com.Renrivo.android.chayns.calls.data.push.JsonPushTp1Model;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A push message's payload: "aps" (badge, alert, sound, category), "t" (type;data), "b" (tapps that
 * ignore it, ";"-separated), "title" and "tp1" (tapp, actions, image); plus the app's own id and
 * list index for it.
 */
public class JsonPushKeyModel {

    private static final AtomicInteger NEXT_ID = new AtomicInteger((int) (System.currentTimeMillis() / 1000 & 0xfffffff));

    private Aps aps;
    private String t;
    private String b;
    private String title;
    private JsonPushTp1Model tp1;
    private int pushId;
    private int index;

    public static class Aps {
        private int badge = -1;
        private String alert;
        private String sound;
        private String category;

        public int getBadge() { return badge; }
        public String getAlert() { return alert; }
        public String getSound() { return sound; }
        public String getCategory() { return category; }
    }

    /** Gives the message a new id, unique in this run of the app. */
    public void setPushId() {
        pushId = NEXT_ID.incrementAndGet();
    }

    public int getPushId() { return pushId; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public Aps getAps() { return aps; }
    public String getT() { return t; }
    public String getB() { return b; }
    public String getTitle() { return title; }
    public JsonPushTp1Model getTp1() { return tp1; }
}
