/*
 * Posts a single welcome notification and ties a repeating QRCodeUpdateService alarm to its
 * lifetime. Callers first store message, action and param through the setters, then call
 * showWelcomeNoti, which builds the notification with a tap broadcast to
 * BeaconNotiBroadcastReceiver and a delete broadcast. On the first show the alarm is scheduled and
 * a runtime receiver is registered. Dismissing the notification fires that receiver, which cancels
 * the alarm and sets SlitteApp's delete flag. The Crouton helpers show messages inside an
 * activity.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;
import com.Renrivo.android.slitte.widget.WidgetProvider;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * a manager for displaying notifications.
 */

public class NotificationManager {

    private static NotificationManager INSTANCE;

    /**
     * Computed from a resource when the class loads, so the application context must already
     * exist; the same id is used on every post, replacing any earlier welcome notification.
     */
    public static final int NOTI_WELCOME = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid) + 5243;
    private static final String NOTI_DELETED_ACTION = "WELCOME_DELETED_INTENT";

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    private PendingIntent notiDeleteIntent;

    private String m_beaconNotiMessage;
    private int m_beaconNotiAction;
    private String m_beaconNotiParam;

    /**
     * Runs when the delete intent fires: cancels the alarm, sets SlitteApp's delete flag and
     * unregisters itself, so it fires once per registration. alarmIntent stays non-null, so later
     * showWelcomeNoti calls neither set defaults nor schedule or register again.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            alarmMgr.cancel(alarmIntent);
            SlitteApp.setDeleteBeaconNoti(true);
            SlitteApp.getAppContext().unregisterReceiver(this);
        }
    };

    private NotificationManager() {
        Logger.enter();
        alarmMgr = (AlarmManager) SlitteApp.getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent notiDeletedIntent = new Intent(NOTI_DELETED_ACTION);
        // Request code 0 with no flags; this broadcast is what the registered receiver listens
        // for.
        notiDeleteIntent = PendingIntent.getBroadcast(SlitteApp.getAppContext(), 0, notiDeletedIntent, 0);
    }

    public static NotificationManager getInstace() {
        if (INSTANCE == null) {
            INSTANCE = new NotificationManager();
        }

        return INSTANCE;
    }

    public void showCrouton(Activity activity, String message) {
        showCrouton(activity, message, Style.INFO);
    }

    public void showCrouton(Activity activity, String message, Style croutonStyle) {
        Logger.enter();
        Crouton.showText(activity, message, croutonStyle);
    }

    /**
     * The three setters only store values; showWelcomeNoti reads them when it builds, so they must
     * be set before it is called.
     */
    public void setBeaconNotiMessage(String message) {
        m_beaconNotiMessage = message;
    }

    public void setBeaconNotiAction(int action) {
        m_beaconNotiAction = action;
    }

    public void setBeaconNotiParam(String param) {
        m_beaconNotiParam = param;
    }

    public void showWelcomeNoti(Bitmap bitmap) {
        Logger.enter();

        Intent intent = new Intent(SlitteApp.getAppContext(), BeaconNotiBroadcastReceiver.class);
        intent.setAction("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI");
        intent.putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", m_beaconNotiAction);
        intent.putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM", m_beaconNotiParam);
        // FLAG_UPDATE_CURRENT with request code 0 means a repeated call replaces the extras of the
        // existing pending intent instead of keeping the old ones.
        PendingIntent broadcast = PendingIntent.getBroadcast(SlitteApp.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Wear extension adding a second page that shows only the given bitmap as background,
        // while the first page uses the app icon as background.
        final NotificationCompat.WearableExtender backgroundExtender = new NotificationCompat.WearableExtender().setHintHideIcon(true).setHintShowBackgroundOnly(true).setHintAvoidBackgroundClipping(true).setBackground(bitmap);

        final Notification backgroundNG = new NotificationCompat.Builder(SlitteApp.getAppContext()).extend(backgroundExtender).build();

        final NotificationCompat.WearableExtender pageExtender = new NotificationCompat.WearableExtender().setHintHideIcon(true).setBackground(BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), R.drawable.icon_286x286)).addPage(backgroundNG);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(SlitteApp.getAppContext());
        builder.setContentTitle(SlitteApp.getAppContext().getResources().getString(R.string.location_name));
        builder.setTicker(m_beaconNotiMessage);
        builder.setContentText(m_beaconNotiMessage);
        builder.setWhen(System.currentTimeMillis());

        // Default sound, vibration and lights apply only while no alarm has been scheduled, which
        // in practice is the first show; later posts arrive without them.
        if (alarmIntent == null) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }

        int version = Build.VERSION.SDK_INT;

        // From Lollipop on, the icontransparence resource picks the small icon (1 selects push,
        // anything else push_chayns) and a large icon and accent color are added; older versions
        // always use push.
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            if (SlitteApp.getAppContext().getResources().getInteger(R.integer.icontransparence) == 1) {
                builder.setSmallIcon(R.drawable.push);
            } else {
                builder.setSmallIcon(R.drawable.push_chayns);
            }
            builder.setLargeIcon(BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), R.drawable.icon_286x286));
            builder.setColor(ColorManager.getINSTANCE().getColor(1.0f));
        } else {
            builder.setSmallIcon(R.drawable.push);
        }

        // Tapping does not remove the notification; only dismissal fires the delete intent.
        builder.setAutoCancel(false);
        builder.setContentIntent(broadcast);
        builder.extend(pageExtender);
        builder.setDeleteIntent(notiDeleteIntent);
        Notification noti = builder.build();

        String ns = Context.NOTIFICATION_SERVICE;

        ((android.app.NotificationManager) SlitteApp.getAppContext().getSystemService(ns)).notify(NOTI_WELCOME, noti);

        // Done once: schedules QRCodeUpdateService to start now and repeat every
        // QR_CODE_UPDATE_INTERVAL on elapsed real time, waking the device, and registers the
        // receiver that stops it on dismissal. A SecurityException from the alarm manager is
        // printed and the notification stays shown.
        if (alarmIntent == null) {
            Intent quarterlyIntent = new Intent(SlitteApp.getAppContext(), QRCodeUpdateService.class);
            alarmIntent = PendingIntent.getService(SlitteApp.getAppContext(), 0, quarterlyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            SlitteApp.getAppContext().registerReceiver(receiver, new IntentFilter(NOTI_DELETED_ACTION));

            try {
                alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), WidgetProvider.QR_CODE_UPDATE_INTERVAL, alarmIntent);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }
}
