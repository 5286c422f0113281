package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.DeviceStateCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.DeviceFactory;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ChaynsDeviceFactory implements DeviceFactory {

    private static final long UPDATE_INTERVAL_MS = 5000;

    private final IChaynsWebView webView;
    private Timer timer;
    private long lastCpuTotal, lastCpuIdle;

    public ChaynsDeviceFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void registerDeviceState(final Callback<DeviceStateCall.DeviceStateInfo> callback) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                callback.callback(getDeviceStateInfo());
            }
        }, UPDATE_INTERVAL_MS, UPDATE_INTERVAL_MS);
    }

    /** Memory from /proc/meminfo (kB); CPU usage in percent since the previous query (first: since boot). */
    @Override
    public synchronized DeviceStateCall.DeviceStateInfo getDeviceStateInfo() {
        HashMap<String, Float> mem = new HashMap<>();
        float cpuUsage = 0;
        try {
            BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"));
            for (String line; (line = meminfo.readLine()) != null; ) {
                String[] parts = line.split(":\\s+|\\s+");
                mem.put(parts[0], Float.valueOf(parts[1]));
            }
            meminfo.close();
            BufferedReader stat = new BufferedReader(new FileReader("/proc/stat"));
            String[] cpu = stat.readLine().split("\\s+");
            stat.close();
            long total = 0;
            for (int i = 1; i < cpu.length; i++) {
                total += Long.parseLong(cpu[i]);
            }
            long idle = Long.parseLong(cpu[4]);
            if (total > lastCpuTotal) {
                cpuUsage = 100f * (1 - (float) (idle - lastCpuIdle) / (total - lastCpuTotal));
            }
            lastCpuTotal = total;
            lastCpuIdle = idle;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new DeviceStateCall.DeviceStateInfo(value(mem, "MemTotal"), value(mem, "MemFree"), value(mem, "Cached"),
                value(mem, "SwapTotal"), value(mem, "SwapFree"), cpuUsage);
    }

    private static float value(HashMap<String, Float> mem, String key) {
        return mem.containsKey(key) ? mem.get(key) : 0;
    }
}
