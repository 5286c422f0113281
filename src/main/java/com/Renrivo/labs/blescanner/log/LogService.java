package com.Renrivo.labs.blescanner.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * log of the ble library: while this service runs it keeps the newest entries (see LogServiceConfig)
 */
public class LogService extends Service {
    private static final List<String> entries = new ArrayList<>();
    private static LogServiceConfig logConfig = new LogServiceConfig(500);
    private static boolean running;

    public static void setLogConfig(LogServiceConfig config) {
        if (config != null) {
            logConfig = config;
        }
    }

    public static void addInfoToLogs(String tag, String msg) {
        Log.i(tag, msg);
        add("I", tag, msg);
    }

    public static void addWarningToLogs(String tag, String msg) {
        Log.w(tag, msg);
        add("W", tag, msg);
    }

    public static void addErrorToLogs(String tag, String msg, String error) {
        Log.e(tag, msg + " " + error);
        add("E", tag, msg + " " + error);
    }

    private static synchronized void add(String level, String tag, String msg) {
        if (!running) {
            return;
        }
        entries.add(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg);
        while (entries.size() > logConfig.getMaxEntries()) {
            entries.remove(0);
        }
    }

    public static synchronized List<String> getLogs() {
        return new ArrayList<>(entries);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        synchronized (LogService.class) {
            running = false;
            entries.clear();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
