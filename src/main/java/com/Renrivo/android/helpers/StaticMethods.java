package com.Renrivo.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Event;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

public class StaticMethods {

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Starts the app anew in a fresh task and ends this process. */
    public static void restartApp() {
        Context context = SlitteApp.getAppContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Escapes the characters a URL may not hold as they are (spaces, umlauts), keeping its structure. */
    public static String convertURL(String url) {
        return url == null ? null : Uri.encode(url, ":/?#[]@!$&'()*+,;=%~");
    }

    /** The screen diagonal in inches. */
    public static double getDisplaySize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = dm.widthPixels / (double) dm.xdpi, y = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    public static void stopTimer(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    /** The dp dimension resource dimenResId in pixels, by the horizontal or vertical screen density. */
    public static int dpToPx(int dimenResId, boolean horizontal) {
        Resources res = SlitteApp.getAppContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        float dp = res.getDimension(dimenResId) / dm.density;
        return Math.round(dp * (horizontal ? dm.xdpi : dm.ydpi) / DisplayMetrics.DENSITY_DEFAULT);
    }

    /** The sp dimension resource dimenResId in pixels. */
    public static int spToPx(int dimenResId) {
        return SlitteApp.getAppContext().getResources().getDimensionPixelSize(dimenResId);
    }

    public static float pxToDp(float px) {
        return px / SlitteApp.getAppContext().getResources().getDisplayMetrics().density;
    }

    public static float getPxFromDip(int dip, Resources res) {
        return dip * res.getDisplayMetrics().density;
    }

    public static boolean isNFCCompatible(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public static String getMD5Hash(String value) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Unix time (seconds) as UTC text with the parts asked for, e.g. "12.03.2019" for day, month and year. */
    public static String getTimeStringUTC(long timestamp, boolean hours, boolean minutes, boolean day, boolean month, boolean year) {
        String date = (day ? "dd." : "") + (month ? "MM." : "") + (year ? "yyyy" : "");
        String time = hours ? (minutes ? "HH:mm" : "HH") : (minutes ? "mm" : "");
        if (date.endsWith(".")) date = date.substring(0, date.length() - 1);
        String pattern = date.isEmpty() || time.isEmpty() ? date + time : date + " " + time;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timestamp * 1000L));
    }

    /** Keeps only characters that are safe in a file name. */
    public static String removeInvalidCharsForScreenshots(String name) {
        return name == null ? "" : name.replaceAll("[^a-zA-Z0-9._-]", "");
    }

    /** Opens the calendar's new-event screen filled from the event; newTask starts it in its own task. */
    public static void addEventToCalendar(Event event, Activity activity, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, event.getName())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation())
                .putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription())
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTimeInt() * 1000L)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTimeInt() * 1000L);
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
