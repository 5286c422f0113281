/*
 * Requests Android runtime permissions by group and reports the outcome through
 * IValueCallback<Boolean>. checkPermission stores the callback under the group's ordinal and
 * either answers true at once or asks the system with a group-specific request code. The hosting
 * activity must pass its results to onRequestPermissionsResult, which maps the code back to the
 * group, answers and drops the stored callback. A static flag holds a location "never show again"
 * choice.
 */
package com.Renrivo.android.slitte.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.PermissionRequest;

import com.Renrivo.android.chayns.calls.action.general.RequestPermissionCall;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

public class PermissionManager {

    /**
     * Each constant lists the manifest permissions requested together; the whole array goes to the
     * system dialog.
     */
    public enum PERMISSIONS {
        CALENDAR(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR),
        CAMERA(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO),
        CONTACTS(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.GET_ACCOUNTS),
        LOCATION(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION),
        PHONE(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.WRITE_CALL_LOG, android.Manifest.permission.USE_SIP, android.Manifest.permission.PROCESS_OUTGOING_CALLS),
        SENSORS(android.Manifest.permission.BODY_SENSORS),
        SMS(android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_SMS, android.Manifest.permission.RECEIVE_WAP_PUSH, android.Manifest.permission.RECEIVE_MMS),
        STORAGE(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
        MICROPHONE(android.Manifest.permission.RECORD_AUDIO);

        String[] value;

        PERMISSIONS(String... value) {
            this.value = value;
        }

        /**
         * True as soon as any permission in the group is granted, so CAMERA counts as granted with
         * camera allowed but audio denied.
         */
        public boolean hasPermission() {
            for (String value : this.value) {
                if (ContextCompat.checkSelfPermission(SlitteApp.getAppContext(), value) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Codes must stay distinct and match both switches below, which translate group to code and
     * back.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 253;
    private static final int PERMISSION_REQUEST_CALENDAR = 254;
    private static final int PERMISSION_REQUEST_CONTACTS = 252;
    private static final int PERMISSION_REQUEST_SMS = 247;
    private static final int PERMISSION_REQUEST_LOCATION = 251;
    private static final int PERMISSION_REQUEST_MICROPHONE = 250;
    private static final int PERMISSION_REQUEST_PHONE = 249;
    private static final int PERMISSION_REQUEST_SENSORS = 248;
    private static final int PERMISSION_REQUEST_STORAGE = 246;

    /**
     * Keyed by enum ordinal, so a second check for the same group before the answer replaces the
     * first callback, which is then never called.
     */
    private static SparseArray<IValueCallback<Boolean>> m_callbacks = new SparseArray<>();

    private static boolean geoNeverShowAgain;

    public static void checkPermission(Activity activity, PERMISSIONS type, IValueCallback<Boolean> callback) {
        checkPermission(activity, type, callback, null);
    }

    public static void checkPermission(Activity activity, RequestPermissionCall.PERMISSIONS type, IValueCallback<Boolean> callback) {
        // Uses the call's numeric value as an index into this enum, so both enums must list groups
        // in the same order; a value past the last constant throws ArrayIndexOutOfBoundsException.
        checkPermission(activity, PERMISSIONS.values()[type.getValue()], callback, null);
    }

    public static void checkPermission(Activity activity, PERMISSIONS type, IValueCallback<Boolean> callback, String message) {
        // If activity, type or callback is null nothing happens and no callback is invoked.
        if (activity != null && type != null && callback != null) {
            m_callbacks.put(type.ordinal(), callback);

            //Permission check; Displays permission dialog
            if (!type.hasPermission()) {
                int requestCode = 0;
                switch (type) {
                    case CALENDAR:
                        requestCode = PERMISSION_REQUEST_CALENDAR;
                        break;
                    case CAMERA:
                        requestCode = PERMISSION_REQUEST_CAMERA;
                        break;
                    case CONTACTS:
                        requestCode = PERMISSION_REQUEST_CONTACTS;
                        break;
                    case LOCATION:
                        requestCode = PERMISSION_REQUEST_LOCATION;
                        break;
                    case MICROPHONE:
                        requestCode = PERMISSION_REQUEST_MICROPHONE;
                        break;
                    case PHONE:
                        requestCode = PERMISSION_REQUEST_PHONE;
                        break;
                    case SENSORS:
                        requestCode = PERMISSION_REQUEST_SENSORS;
                        break;
                    case SMS:
                        requestCode = PERMISSION_REQUEST_SMS;
                        break;
                    case STORAGE:
                        requestCode = PERMISSION_REQUEST_STORAGE;
                        break;
                }
                // Every constant has a case, so requestCode is never left at 0 here.
                ActivityCompat.requestPermissions(activity, type.value, requestCode);
            } else {
                // Already granted: the callback runs synchronously on the caller's thread and is
                // removed.
                m_callbacks.get(type.ordinal()).callback(true);
                m_callbacks.remove(type.ordinal());
            }
        }
    }

    /**
     * Codes not produced by checkPermission, or results with no stored callback, are ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PERMISSIONS permissionRequested = null;
        switch (requestCode) {
            case PERMISSION_REQUEST_CALENDAR:
                permissionRequested = PERMISSIONS.CALENDAR;
                break;
            case PERMISSION_REQUEST_CAMERA:
                permissionRequested = PERMISSIONS.CAMERA;
                break;
            case PERMISSION_REQUEST_CONTACTS:
                permissionRequested = PERMISSIONS.CONTACTS;
                break;
            case PERMISSION_REQUEST_LOCATION:
                permissionRequested = PERMISSIONS.LOCATION;
                break;
            case PERMISSION_REQUEST_MICROPHONE:
                permissionRequested = PERMISSIONS.MICROPHONE;
                break;
            case PERMISSION_REQUEST_PHONE:
                permissionRequested = PERMISSIONS.PHONE;
                break;
            case PERMISSION_REQUEST_SENSORS:
                permissionRequested = PERMISSIONS.SENSORS;
                break;
            case PERMISSION_REQUEST_SMS:
                permissionRequested = PERMISSIONS.SMS;
                break;
            case PERMISSION_REQUEST_STORAGE:
                permissionRequested = PERMISSIONS.STORAGE;
                break;
        }
        if (permissionRequested != null && m_callbacks.get(permissionRequested.ordinal()) != null) {

            // One granted entry is enough for true, e.g. LOCATION with results [DENIED, GRANTED]
            // answers true; an empty array, as when the request is interrupted, falls through to
            // false.
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        m_callbacks.get(permissionRequested.ordinal()).callback(true);
                        m_callbacks.remove(permissionRequested.ordinal());
                        return;
                    }
                }
            }

            m_callbacks.get(permissionRequested.ordinal()).callback(false);
            m_callbacks.remove(permissionRequested.ordinal());
        }
    }

    /**
     * Held only in this static field; checkPermission does not read it.
     */
    public static void setGeoNeverShowAgain(boolean nevershowagain) {
        PermissionManager.geoNeverShowAgain = nevershowagain;
    }

    public static boolean isGeoNeverShowAgain() {
        return geoNeverShowAgain;
    }

    /** Asks the user whether the page may use the camera or microphone it requests; cancelling denies. */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void askForWebPermission(Activity activity, final PermissionRequest request) {
        new AlertDialog.Builder(activity)
                .setMessage(request.getOrigin() + "\n" + TextUtils.join(", ", request.getResources()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.grant(request.getResources());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.deny();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        request.deny();
                    }
                })
                .show();
    }
}
