package com.Renrivo.android.chayns.calls.data;

public class Beacon {

    private int id;
    private String uuid;
    private int major;
    private int minor;
    private String showName;
    private long lastFound;

    public Beacon(int id, String uuid, int major, int minor, String showName, long lastFound) {
        this.id = id;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.showName = showName;
        this.lastFound = lastFound;
    }
}
