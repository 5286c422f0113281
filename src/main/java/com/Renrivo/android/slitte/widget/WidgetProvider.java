package com.Renrivo.android.slitte.widget;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.slitte.service.QRCodeUpdateService;

/**
 * Home-screen widget showing the user's QR code; QRCodeUpdateService draws it.
 */
public class WidgetProvider extends AppWidgetProvider {

    public static final long QR_CODE_UPDATE_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, QRCodeUpdateService.class));
    }
}
