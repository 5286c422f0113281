/*
 * Lists the Bluetooth and location permissions the scanner needs, asks for them through
 * ActivityCompat, and checks whether all are granted. The fixed request code lets the app's
 * permission-result handler recognise answers to this request through isBleClientPermissionResult.
 */
package com.Renrivo.labs.blescanner;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.Renrivo.labs.blescanner.log.LogService;

class BlePermission {
    private static final String TAG = "BlePermission";

    // Request Code to identify the permission request
    private static final int requestPermissionCode = 12942;

    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Returns true once the request is issued, not when it is granted; the answer arrives later in
     * the activity's permission result under requestPermissionCode.
     */
    static boolean requestPermissions(Activity activity) {
        try {
            ActivityCompat.requestPermissions(activity, getRequiredPermissions(), requestPermissionCode);

            return true;
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "requestPermissions - Exception, sdk version: " + Build.VERSION.SDK_INT, e.getMessage());
        }

        return false;
    }

    static String[] getRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    static boolean allPermissionGranted() {
        try {
            // on sdk 22 or lower no permission check needed
            if (Build.VERSION.SDK_INT <= 22) {
                LogService.addInfoToLogs(TAG, "check allPermissionGranted, no check because sdk version " + Build.VERSION.SDK_INT + " <= 22");
                return true;
            }

            // Stops at the first permission not granted; the check uses the static context stored
            // by BleClient, and any exception counts as not granted.
            for (String permission : BleClient.getRequiredPermissions()) {
                int permissionCheck = PermissionChecker.checkSelfPermission(BleClient.getContext(), permission);
                if (permissionCheck != PermissionChecker.PERMISSION_GRANTED) {
                    LogService.addWarningToLogs(TAG, "check allPermissionGranted, permission denied, permission = " + permission);
                    return false;
                }
            }
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "check allPermissionGranted error: ", e.getMessage());
            return false;
        }

        return true;
    }

    static boolean isBleClientPermissionResult (int requestCode) {
        return requestPermissionCode == requestCode;
    }
}
