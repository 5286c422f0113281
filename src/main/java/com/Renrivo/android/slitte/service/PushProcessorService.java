package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.chayns.api.models.PushCategory;
import com.Renrivo.android.chayns.api.models.PushCategoryButton;
import com.Renrivo.android.chayns.calls.data.push.JsonPushAModel;
import com.Renrivo.android.chayns.calls.data.push.JsonPushCategory;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.network.NetworkHelper;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import rx.Observable;
import rx.schedulers.Schedulers;

public class PushProcessorService extends IntentService
{
	Bundle args;

	public PushProcessorService()
	{
		super(PushProcessorService.class.getSimpleName());
	}

	@Override
	public void onCreate()
	{
		Logger.enter();

		super.onCreate();

		Intent i = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");

		getApplicationContext().sendBroadcast(i);
	}

	protected void onHandleIntent(Intent paramIntent)
	{
		String pushCategoryName = null;

		JsonPushEventModel event = null;
		JsonPushKeyModel push = null;
		PushCategory pushCategory = null;
		JsonPushCategory jsonPushCategory = null;
		args = null;

		if (paramIntent.hasExtra("jsonPush")) {
			Gson gson = new Gson();
			String jsonPush = paramIntent.getStringExtra("jsonPush");

			push = gson.fromJson(jsonPush, JsonPushKeyModel.class);

			if (push.getTp1() != null && push.getTp1().getActions() != null && push.getAps() != null && !TextUtils.isEmpty(push.getAps().getCategory())) {
				pushCategoryName = push.getAps().getCategory();
				pushCategory = SettingsManager.getINSTANCE().getPushCategory(pushCategoryName);
				jsonPushCategory = SettingsManager.getINSTANCE().getJsonPushCategory(pushCategoryName);
			}

			if (push.getTp1() != null && push.getTp1().getLocationId() != null) {
				String locationId = push.getTp1().getLocationId();
				String tappId = push.getTp1().getTappId();
				String extern_Url = push.getTp1().getUrl();

				MyChaynsPushData pushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(Integer.parseInt(locationId));
				args = new Bundle();
				if (pushData != null && pushData.getSiteId() != null) {
					String iconUrl = pushData.getIconUrl();
					String internalUrl = getString(com.Renrivo.android.slitte.R.string.server_url) + "chayns.net/" + pushData.getSiteId();
					if (tappId != null) {
						internalUrl = internalUrl + "/tapp/index" + "/" + tappId;
					}
					if (extern_Url != null) {
						internalUrl = extern_Url;
					}

					String siteTitle = pushData.getName();
					String siteColor = pushData.getColor();
					int colorMode = pushData.getColorMode();

					args.putString("INTENT_EXTRA_URL_EXTERN", internalUrl);
					if (siteTitle != null) {
						args.putString("INTENT_EXTRA_TITLE", siteTitle);
					}
					if (siteColor != null) {
						if (!siteColor.contains("#")) {
							siteColor = "#" + siteColor;
						}
						args.putString("INTENT_MAIN_COLOR", siteColor);
					}
					if (colorMode > 0) {
						args.putString("INTENT_COLOR_MODE", String.valueOf(colorMode));
					}
					args.putString("INTENT_SITEID", pushData.getSiteId());
					args.putBoolean("INTENT_LOGIN", true);
					if (iconUrl != null) {
						InputStream is = null;
						try {
							URL url = new URL(iconUrl);
							is = (InputStream) url.getContent();
							byte[] imageIsToByteArray = readBytes(is);
							args.putByteArray("icon", imageIsToByteArray);
						}
						catch (Exception e) {
							System.out.println("Exc=" + e);
						}
						finally {
							if (is != null) {
								try {
									is.close();
								}
								catch (IOException ignored) {
								}
							}
						}
					} else {
						args.putByteArray("icon", null);
					}
				}
			}
		}

		Bundle remoteInputBundle = RemoteInput.getResultsFromIntent(paramIntent);
		String directReply = null;
		int buttonId = -1;
		int actionType = -1;

		if (remoteInputBundle != null && !remoteInputBundle.isEmpty()) {
			CharSequence buttonText = remoteInputBundle.getCharSequence("DIRECT_REPLY_KEY");
			directReply = buttonText == null ? null : buttonText.toString();
		}

		if (paramIntent.hasExtra("buttonId")) {
			buttonId = paramIntent.getIntExtra("buttonId", -1);
		}
		if (paramIntent.hasExtra("actionType")) {
			actionType = paramIntent.getIntExtra("actionType", -1);
		}

		if (push != null && push.getTp1() != null) {
			if (!TextUtils.isEmpty(push.getTp1().getTappId())) {
				event = new JsonPushEventModel();

				event.setPush(push);
				event.setCategory(jsonPushCategory);
				event.setActionId(buttonId);
				event.setValue(directReply);

				C2DMMessageManager.getInstance().addGroupedPushMessage(event, push.getTp1().getTappId());
			}
		}

		if (push != null && push.getTp1() != null && actionType > -1) {
			if (actionType == 1) {
				// Open chayns
				C2DMMessageManager.getInstance().clearNotificationCounter();
				startSplashScreenActivity(paramIntent.getExtras());
			} else if (actionType == 2) {
				// Callback -> Send callback to url
				String url = "";
				for (JsonPushAModel action : push.getTp1().getActions()) {
					if (action.getButtonId() == buttonId) {
						url = action.getUrl();

						break;
					}
				}

				if (!TextUtils.isEmpty(url)) {
					String finalUrl = url;
					JsonPushEventModel finalEvent = event;
					Observable.create(subscriber -> {
						Gson gson = new Gson();
						NetworkHelper.POST(finalUrl, gson.toJson(finalEvent), getApplicationContext());
					}).subscribeOn(Schedulers.io()).subscribe();
				}
				NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
				notificationManager.cancel(push.getPushId());

				if (C2DMMessageManager.getInstance().getNotificationCounter() <= 1) {
					notificationManager.cancel(6515);
				}
				C2DMMessageManager.getInstance().removeNotificationCounter();
			} else if (actionType == 3) {
				// Action -> Chayns open -> Start Chayns Activity
				boolean closeNotification = true;
				if (pushCategory != null) {
					for (PushCategoryButton button : pushCategory.getButtons()) {
						if (button.getId() == buttonId) {
							closeNotification = button.isActiveMode();
							break;
						}
					}
				}

				if (closeNotification) {
					C2DMMessageManager.getInstance().clearNotificationCounter();
				}

				String url = null;
				for (JsonPushAModel action : push.getTp1().getActions()) {
					if (action.getButtonId() == buttonId) {
						url = action.getUrl();

						break;
					}
				}

				if (!TextUtils.isEmpty(url)) {
					if (!TextUtils.isEmpty(directReply)) {
						NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
						notificationManager.cancel(push.getPushId());

						if (C2DMMessageManager.getInstance().getNotificationCounter() <= 1) {
							notificationManager.cancel(6515);
						}
						C2DMMessageManager.getInstance().removeNotificationCounter();
					}

					String finalUrl = url;
					JsonPushEventModel finalEvent = event;
					Observable.create(subscriber -> {
						Gson gson = new Gson();
						NetworkHelper.POST(finalUrl, gson.toJson(finalEvent), getApplicationContext());
					}).subscribeOn(Schedulers.io()).subscribe();
				}

				if (closeNotification) {
					C2DMMessageManager.getInstance().clearNotificationCounter();
					if (!TextUtils.isEmpty(directReply)) {
						paramIntent.putExtra("DIRECT_REPLY_KEY", directReply);
					}
					Bundle b = paramIntent.getExtras();
					startSplashScreenActivity(b);
				}
			}
		} else {
			C2DMMessageManager.getInstance().clearNotificationCounter();
			Bundle b = paramIntent.getExtras();
			startSplashScreenActivity(b);
		}
	}

	public byte[] readBytes(InputStream inputStream) throws IOException {
		byte[] b = new byte[1024];
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int brc;
			while ((brc = inputStream.read(b)) != -1) {
				byteArrayOutputStream.write(b, 0, brc);
			}
			return byteArrayOutputStream.toByteArray();
	}

	private void startSplashScreenActivity(Bundle paramIntent)
	{
		Intent openSplashScreenActivityIntent = new Intent(getApplicationContext(), SlitteSplashScreenActivity.class);
		openSplashScreenActivityIntent.putExtras(paramIntent);

		if (args != null) {
			openSplashScreenActivityIntent.putExtra("chaynsSite", args);
		}

		openSplashScreenActivityIntent.setAction("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION");
		openSplashScreenActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(openSplashScreenActivityIntent);
	}
}
