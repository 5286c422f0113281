package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

public class PackageUtils {

    /** The package names of the apps that take the share intent. */
    public static ArrayList<String> getShareAppsPackageName(Context context, Intent shareIntent) {
        ArrayList<String> packages = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(shareIntent, 0)) {
            if (!packages.contains(info.activityInfo.packageName)) packages.add(info.activityInfo.packageName);
        }
        return packages;
    }
}
