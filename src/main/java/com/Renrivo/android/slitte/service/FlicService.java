package com.Renrivo.android.slitte.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.ChanysFlicManager;

public class FlicService extends Service
{
	private static final int SERVICE_NOTIFICATION_ID = 12388;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		int icon;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (SlitteApp.getAppContext().getResources().getInteger(R.integer.icontransparence) == 1) {
				icon = R.drawable.push;
			} else {
				icon = R.drawable.push_chayns;
			}
		} else {
			icon = R.drawable.push;
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, SlitteActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("channel_id2", "Low Channel", NotificationManager.IMPORTANCE_LOW));
		}

		Notification note = new NotificationCompat.Builder(this, "channel_id2").setSmallIcon(icon)
				.setContentIntent(pendingIntent).setColor(ColorManager.getINSTANCE().getColor(1.0F)).setOngoing(true).build();

		startForeground(SERVICE_NOTIFICATION_ID, note);
	}

	public static class UpdateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ChanysFlicManager manager = ChanysFlicManager.getInstance();

			if (manager.buttonsRegistered()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(new Intent(context, FlicService.class));
				} else {
					context.startService(new Intent(context, FlicService.class));
				}
			}
		}
	}

	public static class BootUpReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ChanysFlicManager manager = ChanysFlicManager.getInstance();

			if (manager.buttonsRegistered()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(new Intent(context, FlicService.class));
				} else {
					context.startService(new Intent(context, FlicService.class));
				}
			}
		}
	}
}
