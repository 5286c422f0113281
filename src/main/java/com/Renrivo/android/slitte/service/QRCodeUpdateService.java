/*
 * Builds a QR code and pushes it to every home-screen widget of WidgetProvider, and to the beacon
 * welcome notification. onStartCommand reads the widget ids, then starts an async task. The task
 * fetches the UTC time in the background. Its onPostExecute picks the QR text, renders a bitmap
 * and wires a click intent that carries the PNG bytes. The widgets and notification are updated
 * from that callback, after the service has already asked to stop itself.
 */
package com.Renrivo.android.slitte.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.QRCodeValueGenerator;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.manager.TimeManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.widget.WidgetProvider;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.io.ByteArrayOutputStream;

public class QRCodeUpdateService extends Service {

	public static String INTENT_BEACON_MESSAGE = "INTENT_BEACON_MESSAGE";
	@Override
	public int onStartCommand(final Intent intent, int arg1, int arg2)
	{
		Logger.enter();
		// Below API level 9 nothing is updated, but the service still stops itself.
		if(Build.VERSION.SDK_INT >= 9) {
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			// Widget ids are read once, before the task runs, so widgets added while the time is
			// fetched are not refreshed by this run.
			final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, WidgetProvider.class));

			TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, Long>() {
				@Override
				protected Long doInBackground(String... params) {
					// The time lookup runs off the main thread; the value it returns becomes the
					// generator's timestamp for the account code.
					return TimeManager.getInstance().getUTCTime();
				}
				@Override
				protected void onPostExecute(Long result) {
					QRCodeValueGenerator generator = new QRCodeValueGenerator();
					generator.LocationID = getResources().getInteger(R.integer.locationid);
					generator.PersonID = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_PRIVATE_PERSONID", null);
					generator.Timestamp = result;
					String qrDefaultValue = QRCodeUpdateService.this.getString(R.string.server_url) + "vendor.example/qr/?q="+QRCodeUpdateService.this.getResources().getString(R.string.site_id1)+"-"+QRCodeUpdateService.this.getResources().getString(R.string.site_id2);

					Intent tmpIntent = new Intent(QRCodeUpdateService.this, SlitteSplashScreenActivity.class);
					String userName = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SAVED_USER_NAME", null);
					String qrValue;
					
					// With a saved user name, the account-specific value is encoded and the tap
					// opens the splash screen with the QR action and the name. Otherwise the fixed
					// site URL is encoded and the intent has no action.
					if(userName != null)
					{
						qrValue = generator.encodeForAccount();
						tmpIntent.setAction("com.Renrivo.android.slitte.SPLASH_INTENT_QR_CODE");
						tmpIntent.putExtra("INTENT_USERNAME_DATA", userName);
					}
					else
					{
						qrValue = qrDefaultValue;
					}

					Bitmap qr = BarcodeUtils.createQRCode(qrValue, 400, 400);
					ByteArrayOutputStream tmpStream = new ByteArrayOutputStream();
					qr.compress(Bitmap.CompressFormat.PNG, 100, tmpStream);
					// The bitmap travels as PNG bytes so the splash screen can show the same code
					// without rebuilding it.
					tmpIntent.putExtra("INTENT_QR_CODE_DATA", tmpStream.toByteArray());

					// Request code 0 with FLAG_UPDATE_CURRENT makes repeated runs reuse one
					// PendingIntent and replace its extras, so the newest QR bytes and user name
					// win.
					PendingIntent pendingIntent = PendingIntent.getActivity(
							QRCodeUpdateService.this, 
							0 /* no requestCode */, 
							tmpIntent, 
							PendingIntent.FLAG_UPDATE_CURRENT);
					
					for (int widgetId : appWidgetIds) {
						RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
						remoteViews.setImageViewBitmap(R.id.ivQRCodeWidget, qr);
						remoteViews.setOnClickPendingIntent(R.id.llWidgetContainer, pendingIntent);
						// An empty string clears any name left from a previous run when no user is
						// saved.
						remoteViews.setTextViewText(R.id.tvQRCodeUserName, userName != null ? userName : "");
						remoteViews.setTextColor(R.id.tvQRCodeUserName, Color.DKGRAY);
						appWidgetManager.updateAppWidget(widgetId, remoteViews);
					}
					
					//Update the beacon notification here with the new qr-code
					if(SlitteApp.isShownBeaconNoti() && !SlitteApp.isDeleteBeaconNoti()) {
						NotificationManager.getInstace().showWelcomeNoti(qr);
					}
				}
			}, new String[]{""});
		}

		super.onStartCommand(intent, arg1, arg2);
		// Stop is requested as soon as the task is handed off, not when it finishes;
		// START_NOT_STICKY keeps the system from recreating the service after it is killed.
		stopSelf();
		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported.
		return null;
	}
}
