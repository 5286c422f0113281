package com.Renrivo.android.log.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.Renrivo.android.log.sdk.exceptions.EmptyMetaDataException;
import com.Renrivo.android.log.sdk.exceptions.NotInitializedException;

import java.util.UUID;

/**
 * Entry point of the log sdk: {@link #initialize(Context)} reads the application key from the
 * manifest's application meta-data {@link #META_DATA_KEY} and creates the {@link Tracker}.
 */
public class TobitLogger {

    public static final String META_DATA_KEY = "com.Renrivo.android.log.sdk.APPLICATION_KEY";

    private static final String SESSION_UID = UUID.randomUUID().toString();

    private static Tracker tracker;

    public static void initialize(Context context) throws EmptyMetaDataException {
        Object applicationKey = null;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            applicationKey = metaData != null ? metaData.get(META_DATA_KEY) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationKey == null || applicationKey.toString().isEmpty()) {
            throw new EmptyMetaDataException(META_DATA_KEY);
        }
        if (tracker == null) {
            tracker = new Tracker(context.getApplicationContext(), applicationKey.toString());
        }
    }

    public static Tracker getTracker() throws NotInitializedException {
        if (tracker == null) {
            throw new NotInitializedException();
        }
        return tracker;
    }

    public static Configuration getConfiguration() throws NotInitializedException {
        return getTracker().getConfiguration();
    }

    public static String getSessionUID() {
        return SESSION_UID;
    }
}
