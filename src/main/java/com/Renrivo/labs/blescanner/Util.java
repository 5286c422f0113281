/*
 * Static helpers used by the scanner: a cached Wi-Fi MAC and app version lookup, checks that start
 * or stop services by class through ActivityManager, a sleep that keeps the interrupt flag, and a
 * test string builder. Every context-dependent helper reads BleClient.getContext(), so that
 * context must be set first. Lookups that do not change within a process are cached in static
 * fields after their first non-null result.
 */
package com.Renrivo.labs.blescanner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.labs.blescanner.log.LogService;
import com.google.gson.Gson;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class Util {

    /**
     * Shared Gson instance that other classes in the package can reuse.
     */
    static final Gson gson = new Gson();
    private static final String TAG = "Util";
    private static String wifiMac;
    private static String versionAppName;
    private static ActivityManager activityManager;

    /**
     * Only the interface named wlan0 counts. Each byte is formatted as two lowercase hex digits
     * plus a colon, the last colon is dropped, then every colon is removed: bytes 0x0A, 0xFF give
     * "0a:ff:", then "0a:ff", then "0aff". That result is cached. A null hardware address returns
     * an empty string without caching; a missing wlan0 or an exception returns the fixed fallback
     * string.
     */
    public static String getMacAddr() {

        if (wifiMac != null) {
            return wifiMac;
        }

        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking with 0xFF turns the signed byte into 0 to 255, so -1 prints as "ff"
                    // rather than a negative value.
                    res1.append(String.format("%02x:", b & 0xFF));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }

                wifiMac = res1.toString();
                if (wifiMac != null) {
                    wifiMac = wifiMac.replace(":", "");
                }
                return wifiMac;
            }
        } catch (Exception ex) {
            LogService.addErrorToLogs(TAG, "getMacAddr failed", ex.getMessage());
        }
        return "02:00:00:00:00:00";
    }

    public static String getPackageVersionName() {

        // Only a non-null version name is cached; a failed lookup returns an empty string and is
        // retried on the next call.
        if (versionAppName != null) {
            return versionAppName;
        }
        try {
            versionAppName = BleClient.getContext().getPackageManager().getPackageInfo(BleClient.getContext().getPackageName(), 0).versionName;
        } catch (Exception ex) {
            LogService.addErrorToLogs(TAG, "onCreate -- can't get version", ex.getMessage());

        }

        return (versionAppName == null) ? "" : versionAppName;
    }


    /**
     * Compares the fully qualified class name with each running service entry; the ActivityManager
     * is fetched lazily and cached, and any exception yields false.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass) {

        boolean reval = false;
        try {
            if (activityManager == null) {
                activityManager = (ActivityManager) BleClient.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            }

            // Integer.MAX_VALUE asks for all entries, so no running service is cut off by the
            // limit.
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
                if (serviceClass.getName().equals(serviceInfo.service.getClassName())) {
                    reval = true;
                    break;
                }
            }
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "isMyServiceRunning -- exception", e.getMessage());
        }

        return reval;

    }

    /**
     * Starts the service only when it is not already running; a null intent is replaced by an
     * explicit intent for the class, and errors are logged, not thrown.
     */
    public static void startAndCheckService(Class<?> serviceClass, Intent intent) {

        try {

            if (!isMyServiceRunning(serviceClass)) {

                if (intent == null) {
                    intent = new Intent(BleClient.getContext(), serviceClass);
                    BleClient.getContext().startService(intent);
                }else{
                    BleClient.getContext().startService(intent);
                }


            }
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "startAndCheckService -- exception", e.getMessage());
        }
    }

    /**
     * Behaves the same as the overload above, with the arguments in the other order.
     */
    public static void startAndCheckService(Intent intent, Class<?> serviceClass) {

        try {
            if (!isMyServiceRunning(serviceClass)) {
                if (intent == null) {
                    intent = new Intent(BleClient.getContext(), serviceClass);
                }

                BleClient.getContext().startService(intent);
            }
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "startAndCheckService -- exception", e.getMessage());
        }
    }

    public static void stopCertainService(Class<?> serviceClass) {

        // Does nothing when the service is not running; a failure to stop is only logged.
        if (isMyServiceRunning(serviceClass)) {
            try {
                Intent intent = new Intent(BleClient.getContext(), serviceClass);
                BleClient.getContext().stopService(intent);
            } catch (Exception e) {
                LogService.addErrorToLogs(TAG, "stopCertainService -- exception", e.getMessage());
            }
        }
    }

    public static void stopAllServices() {

        stopCertainService(LogService.class);
    }

    static void sleep(int time) {
        // Zero or negative times return at once; on interruption the flag is set again so that
        // callers can still see it.
        if (time <= 0) {
            return;
        }
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns the fixed prefix followed by size characters alternating A and B, starting with A:
     * size 3 appends "ABA", and size 0 or less returns the prefix alone.
     */
    public static String getTestString(int size) {

        String res = "fjSDAF8hnsfaA(/Sgdsabve3bd";

        for (int i = 0; i < size; i++) {
            res += i % 2 == 0 ? "A" : "B";
        }

        return res;
    }

}
