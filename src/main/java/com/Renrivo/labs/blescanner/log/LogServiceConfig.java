package com.Renrivo.labs.blescanner.log;

public class LogServiceConfig {
    private final int maxEntries;

    /**
     * @param maxEntries number of the newest log entries the log service keeps
     */
    public LogServiceConfig(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    public int getMaxEntries() {
        return maxEntries;
    }
}
