/*
 * Receives Firebase Cloud Messaging data messages, parses the JSON "payload" entry into a
 * JsonPushKeyModel and turns it into app events, badge updates, in-app broadcasts or status-bar
 * notifications. onMessageReceived stores the NotificationManager in a field and passes the
 * payload to handlePayload. handlePayload dedupes and routes each push. showNotification reads
 * push settings, builds the notification with icons, sound, actions and grouping, and posts it.
 * Token refreshes are saved to preferences and then trigger a PushRegistration data request. The
 * two static RequestHandlers are shared by every service instance and run deferred work on daemon
 * timer threads.
 */
package com.Renrivo.android.slitte.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.c2dm.ClearNotificationCounterBroadcastReceiver;
import com.Renrivo.android.chayns.api.models.PushCategory;
import com.Renrivo.android.chayns.api.models.PushCategoryButton;
import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.calls.data.push.JsonPushAModel;
import com.Renrivo.android.chayns.calls.data.push.JsonPushCategory;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.events.OnPushArrivedEvent;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TextToSpeechManager;
import com.Renrivo.android.slitte.manager.UserManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class ChaynsFirebaseMessagingService extends FirebaseMessagingService
{
	/**
	 * UIDs of pushes already handled by this service instance; a push whose tp1 uid is already
	 * listed is dropped at the start of handlePayload.
	 */
	private ArrayList<String> uidList;
	/**
	 * Defers background notifications of type "1"; it is static, so it is shared across service
	 * instances.
	 */
	private static final RequestHandler m_requestHandlerBackground;
	/**
	 * Defers the in-app broadcast that is sent while the matching tapp is in the foreground.
	 */
	private static final RequestHandler m_requestHandlerForground;
	/**
	 * Used both to parse incoming payloads and to serialise the push model back into intent extras
	 * and event JSON.
	 */
	private Gson gson;

	private static final String TAG = "ChaynsFirebaseMessaging";

	/**
	 * Result key of the RemoteInput that is attached to the direct-reply action in
	 * showNotification.
	 */
	public static final String DIRECT_REPLY_KEY = "DIRECT_REPLY_KEY";
	/**
	 * Assigned only when a push must be read aloud, and always from
	 * TextToSpeechManager.getInstance with the application context.
	 */
	@SuppressLint("StaticFieldLeak")
	private static TextToSpeechManager m_textToSpeechManager;
	/**
	 * Set in onMessageReceived before handlePayload runs; showNotification uses it to create
	 * channels and to post notifications, so it must be set before any notification is shown.
	 */
	private NotificationManager notificationManager;

	/**
	 * Default group for every notification when the locationid resource is not 378.
	 */
	private final static String NOTIFICATION_GROUP_KEY = "chayns®Notification";

	/**
	 * Counter that gives each per-button action PendingIntent its own request code. PendingIntents
	 * that differ only in extras would otherwise be treated as one and reuse the first button's
	 * extras.
	 */
	private static final AtomicInteger s_actionRequestCode = new AtomicInteger();

	/**
	 * Each handler draws its own random value in its constructor.
	 */
	static
	{
		m_requestHandlerBackground = new RequestHandler();
		m_requestHandlerForground = new RequestHandler();
	}

	public ChaynsFirebaseMessagingService()
	{
		uidList = null;
		uidList = new ArrayList<String>();
		gson = new Gson();
	}

	/**
	 * Only data messages that carry a "payload" key are processed. A notification payload is only
	 * logged.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		Log.d(TAG, "From: " + remoteMessage.getFrom());

		if (remoteMessage.getData().size() > 0)
		{
			// Refreshed on every data message so that showNotification, which runs later on a
			// timer thread, finds it set.
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			Log.d(TAG, "Message data payload: " + remoteMessage.getData());
			remoteMessage.getData().toString();
			if (remoteMessage.getData().containsKey("payload"))
			{
				String payload = remoteMessage.getData().get("payload");
				handlePayload(getApplicationContext(), payload);
			}
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null)
		{
			Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}
	}


	/**
	 * Firebase calls this when the registration token changes.
	 */
	@Override
	public void onNewToken(String s)
	{
		Log.d(TAG, "Refreshed token: " + s);

		// Store the new token and register it for push messages.
		sendRegistrationToServer(s);
	}

	/**
	 * Writes the token under PREFERENCES_FIREBASE_TOKEN, the key getTokenString reads, and then
	 * starts a PushRegistration data request.
	 */
	private void sendRegistrationToServer(String token)
	{
		Preferences.setPreference(getApplicationContext(), "PREFERENCES_FIREBASE_TOKEN", token);
		Intent intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration);
		startService(intent);
	}

	/**
	 * Asks Firebase for the instance ID asynchronously. On success it stores the token and starts
	 * the same PushRegistration request as sendRegistrationToServer. On failure it only logs a
	 * warning.
	 */
	public static void getToken_2(final Context _context)
	{
		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
		{
			@Override
			public void onComplete(@NonNull Task<InstanceIdResult> task)
			{
				if (!task.isSuccessful())
				{
					Log.w(TAG, "getInstanceId failed", task.getException());
					return;
				}
				String newtoken = task.getResult().getToken();
				Preferences.setPreference(_context, "PREFERENCES_FIREBASE_TOKEN", newtoken);

				Intent intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration);
				_context.startService(intent);
			}
		});
	}

	/**
	 * Returns the cached token, or null when none is stored. In the null case it also starts an
	 * asynchronous fetch, so a later call can find the token.
	 */
	public static String getTokenString(Context context)
	{
		String token = Preferences.getPreference(context, "PREFERENCES_FIREBASE_TOKEN", null);
		if (token == null)
		{
			getToken_2(context);
		}
		return token;
	}

	/**
	 * Routes one push in this order: parse, dedupe by uid, badge, event post, type parsing, then
	 * either an in-app broadcast or a notification.
	 */
	protected void handlePayload(Context _context, final String payload)
	{
		Logger.enter();

		Logger.i("PayLoad: " + payload);

		// A payload that parses to null ends processing. Malformed JSON makes Gson throw instead.
		final JsonPushKeyModel finalPushModel = gson.fromJson(payload, JsonPushKeyModel.class);
		if (finalPushModel == null) return;

		// Called before any other use because the push id later serves as the notification id and
		// as the delete-intent request code.
		finalPushModel.setPushId();

		// Pushes without a uid are never deduplicated.
		if (finalPushModel.getTp1() != null && finalPushModel.getTp1().getUid() != null && finalPushModel.getTp1().getUid().length() > 0)
		{
			String uid = finalPushModel.getTp1().getUid();
			if (uidList.contains(uid)) return;

			uidList.add(uid);
		}

		// A badge of 0 clears the badge and a positive value sets it. Negative values leave the
		// badge untouched.
		if (finalPushModel.getAps() != null && finalPushModel.getAps().getBadge() > -1)
		{
			if (finalPushModel.getAps().getBadge() > 0)
			{
				BadgeUtils.setBadge(SlitteApp.getAppContext(), finalPushModel.getAps().getBadge());
			}
			else
			{
				BadgeUtils.clearBadge(SlitteApp.getAppContext());
			}

			// Benachrichtigungs-Counter über die Suffixes aktualisieren, wenn er abweicht
			if (SlitteApp.isActivityInForground() && UserManager.getINSTANCE().getBadgeCount() != finalPushModel.getAps().getBadge())
			{
				// Requests a Suffixes refresh only when the app is in the foreground and the
				// user's stored badge count differs from the pushed one. Failures are printed and
				// ignored.
				try
				{
					SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Suffixes, 0));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// Pushes with a tapp id are wrapped together with the category resolved from aps.category
		// before they are posted. Other pushes are posted as the raw payload string.
		if (finalPushModel.getTp1() != null && !TextUtils.isEmpty(finalPushModel.getTp1().getTappId()))
		{
			String sAPSCategory = finalPushModel.getAps() != null ? finalPushModel.getAps().getCategory() : null;

			JsonPushCategory jsonPushCategory = SettingsManager.getINSTANCE().getJsonPushCategory(sAPSCategory);
			//als json objekt verpacken
			JsonPushEventModel jsonPushEventModel = new JsonPushEventModel();
			jsonPushEventModel.setPush(finalPushModel);
			jsonPushEventModel.setCategory(jsonPushCategory);

			try
			{
				EventBus.getInstance().post(new OnPushArrivedEvent(gson.toJson(jsonPushEventModel)));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				EventBus.getInstance().post(new OnPushArrivedEvent(payload));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Field t has the form "type;value". For "ShowTapp;News", message becomes "News". For
		// "5;42", id becomes 42. A non-numeric value leaves id at -1.
		final String[] type_data;
		String message = null;
		long id = -1;

		if (finalPushModel.getT() != null)
		{
			type_data = finalPushModel.getT().split(";");
			// A t without ';' yields a single element, so neither message nor id is set, but
			// type_data[0] is still used later.
			if (type_data != null && type_data.length >= 2)
			{
				if (type_data[0].equalsIgnoreCase("ShowTapp"))
				{
					message = type_data[1];
				}
				else
				{
					try
					{
						id = Long.parseLong(type_data[1]);
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			type_data = null;
		}

		// A "testpush" still updates the badge and posts the event above, but it never shows a
		// notification or sends a broadcast.
		if (finalPushModel.getT() != null && finalPushModel.getT().equalsIgnoreCase("testpush")) return;
		// If tp1 is missing or its tapp id does not parse, pushTappId stays equal to the current
		// tapp, so the foreground check depends only on whether the activity is in front.
		int currentTappId = SlitteApp.getCurrentTappId();
		int pushTappId = currentTappId;

		try
		{
			if (finalPushModel.getTp1() != null)
			{
				pushTappId = Integer.parseInt(finalPushModel.getTp1().getTappId());
			}
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}

		// If the push targets the tapp currently shown, an in-app broadcast is sent instead of a
		// status-bar notification.
		if (SlitteApp.isActivityInForground() && currentTappId == pushTappId)
		{
			final Globals.eRequestCodes eRequestCodes = Globals.eRequestCodes.PushMessage;

			final Intent intent = new Intent();
			intent.setAction("com.Renrivo.android.slitte.broadcast_input_intent");
			intent.putExtra("requestcode", eRequestCodes.ordinal());
			// "ignoretapps" carries field b of the push unchanged.
			intent.putExtra("ignoretapps", finalPushModel.getB());

			// Intercom pushes and pushes without aps get no "message" extra.
			if (finalPushModel.getT() != null && !finalPushModel.getT().equals("IntercomNoti") && finalPushModel.getAps() != null)
			{
				intent.putExtra("message", finalPushModel.getAps().getAlert());
			}

			intent.putExtra("type", finalPushModel.getT());

			// A null type or "IntercomNoti" sends no broadcast at all.
			if (finalPushModel.getT() != null && !finalPushModel.getT().equals("IntercomNoti"))
			{
				//Suche den Ton
				if(finalPushModel.getAps()!=null&&finalPushModel.getAps().getSound()!=null&&!finalPushModel.getAps().getSound().equalsIgnoreCase("a.caf"))
				{
					// Any sound other than "a.caf" overwrites the "type" extra set just above with
					// "GoalNoti".
					intent.putExtra("type", "GoalNoti");
				}
				// The broadcast is sent from the handler's timer thread about one second after
				// addTask.
				m_requestHandlerForground.addTask(new Runnable()
				{
					@Override
					public void run()
					{
						sendBroadcast(intent);
					}
				});
			}
		}
		else
		{
			// Pushes with no type or with type "PaymentNotification" produce no notification in
			// this branch.
			if (type_data != null && type_data[0] != null && !type_data[0].equals("PaymentNotification"))
			{
				// Type "1" is deferred through the background handler. All other types are stored
				// and shown right away on the current thread.
				if (type_data[0].equals("1"))
				{
					final String strFinalType = type_data[0];
					final long lFinalId = id;
					final String fTappName = message;
					// Values are copied into finals so the deferred Runnable can capture them.
					m_requestHandlerBackground.addTask(new Runnable()
					{
						@Override
						public void run()
						{
							if (finalPushModel.getT() != null && !finalPushModel.getT().equals("IntercomNoti"))
							{
								// The index is the list size before adding, so the first stored
								// push gets index 0.
								finalPushModel.setIndex(C2DMMessageManager.getInstance().getAllNotifications().size());
								C2DMMessageManager.getInstance().addPushMessages(finalPushModel);
							}

							// The type token goes into showNotification's message parameter and
							// the ShowTapp value goes into tappname. foreground is false here and
							// volume checks are on.
							showNotification(_context, finalPushModel, strFinalType, lFinalId, fTappName, false, null, true);
						}
					});
				}
				else
				{
					if (finalPushModel.getT() != null && !finalPushModel.getT().equals("IntercomNoti"))
					{
						finalPushModel.setIndex(C2DMMessageManager.getInstance().getAllNotifications().size());
						C2DMMessageManager.getInstance().addPushMessages(finalPushModel);
					}

					// Unlike the deferred path, this call passes the live foreground state, which
					// sets high priority when true.
					showNotification(_context, finalPushModel, type_data[0], id, message, SlitteApp.isActivityInForground(), null, true);
				}
			}
		}
	}

	/**
	 * Helper method to put a single push notification in the status bar.
	 *
	 * @param context
	 * @param jsonNotification
	 * @param message
	 * @param id
	 * @param tappname
	 * @param foreground
	 * @param bitmap
	 * @param checkVolume
	 */
	@SuppressLint("InlinedApi")
	public void showNotification(Context context, JsonPushKeyModel jsonNotification, String message, long id, String tappname, boolean foreground, Bitmap bitmap,
								 boolean checkVolume)
	{
		// Builds and posts one notification, plus a group summary on API 24 and above, unless the
		// push settings suppress it. Here "message" is the push type token, not the text; the text
		// comes from aps.alert.
		Logger.enter();
		int notificationIcon = R.drawable.push;
		String MyText = jsonNotification.getAps() != null ? jsonNotification.getAps().getAlert() : null;
		String title = jsonNotification.getTitle();
		// A tap starts PushProcessorService with the text, type, tapp name and the full push
		// re-serialised as JSON.
		Intent notificationintent = new Intent(context, PushProcessorService.class);
		notificationintent.putExtra("text", MyText);
		notificationintent.putExtra("type", message);
		notificationintent.putExtra("tappname", tappname);
		notificationintent.putExtra("jsonPush", gson.toJson(jsonNotification));
		if (id != -1)
		{
			notificationintent.putExtra("id", id);
		}

		// The ARGB value is taken once and used later for the LED colour.
		int lights_argb = ColorManager.getINSTANCE().getColor(1f);

		// All three flags stay false when tappname is null and no settings branch applies, giving
		// a silent notification.
		boolean sound = false;
		boolean vibrate = false;
		boolean voice = false;

		// Feed pushes use setting 1. A missing setting keeps sound and vibration off, and
		// display=false suppresses the push completely.
		if (message.equals("1") || message.contains("rss-Tapp") || (tappname != null && tappname.contains("91958")))
		{
			//Feed
			PushSetting pushSetting = SettingsManager.getINSTANCE().getPushSetting(1);
			if (pushSetting != null)
			{
				if (!pushSetting.isDisplay()) return;
				sound = pushSetting.isSound();
				if (pushSetting.isVibration()) vibrate = true;
			}
		}
		else if (tappname != null && (tappname.contains("251441") || tappname.contains("58585")))
		{
			//allgemein
			if (!LoginManager.getInstance().isLoggedIn()) return;

			// These tapps also require a logged-in user, checked first, and use setting 2, the
			// only one that can enable voice output.
			PushSetting pushSetting = SettingsManager.getINSTANCE().getPushSetting(2);
			if (pushSetting != null)
			{
				if (!pushSetting.isDisplay()) return;
				sound = pushSetting.isSound();
				vibrate = pushSetting.isVibration();
				voice = pushSetting.getVoice() != null && pushSetting.getVoice();
			}
		}
		else if (tappname != null)
		{
			// Any other named tapp always gets sound and vibration, without reading settings.
			sound = true;
			vibrate = true;
		}

		NotificationCompat.Builder mBuilder;

		// On Android O and above the channel decides the sound. Pushes with sound use channel_id1
		// at default importance and silent ones use channel_id2 at low importance. Creating an
		// existing channel again does not change its vibration settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel mainChannel = new NotificationChannel("channel_id1", "Main Channel", NotificationManager.IMPORTANCE_DEFAULT);
			NotificationChannel lowChannel = new NotificationChannel("channel_id2", "Low Channel", NotificationManager.IMPORTANCE_LOW);
			if (sound)
			{
				if (vibrate)
				{
					mainChannel.enableVibration(true);
					mainChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
				}
				mBuilder = new NotificationCompat.Builder(context, "channel_id1");
				notificationManager.createNotificationChannel(mainChannel);
			}
			else
			{
				if (vibrate)
				{
					lowChannel.enableVibration(true);
					lowChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
				}
				mBuilder = new NotificationCompat.Builder(context, "channel_id2");
				notificationManager.createNotificationChannel(lowChannel);
			}
		}
		else
		{
			// Before O the channel id passed to the builder is ignored, so sound and vibration are
			// set on the builder further down.
			mBuilder = new NotificationCompat.Builder(context, "channel_id1");
		}

		/**
		 * ICON,LargeIcon,Style
		 */

		String groupId = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// The icontransparence resource chooses between the two small-icon drawables.
			if (SlitteApp.getAppContext().getResources().getInteger(R.integer.icontransparence) == 1)
				mBuilder.setSmallIcon(R.drawable.push);
			else
				mBuilder.setSmallIcon(R.drawable.push_chayns);

			// Branch 1: the push carries an image URL, which is downloaded synchronously on this
			// thread.
			if (jsonNotification.getTp1() != null && jsonNotification.getTp1().getImage() != null && jsonNotification.getTp1().getImage().getUrl() != null && jsonNotification.getTp1().getImage().getUrl().length() > 0)
			{
				Bitmap bitmapImage = getBitmapFromURL(jsonNotification.getTp1().getImage().getUrl());

				// Image type 1 is cropped to a circle before use.
				if (bitmapImage != null && jsonNotification.getTp1().getImage().getType() == 1)
				{
					bitmapImage = getCircularBitmap(bitmapImage);
				}

				if (bitmapImage != null)
				{
					mBuilder.setLargeIcon(bitmapImage);
					// Texts shorter than charCount get the big-picture style and longer ones get
					// the big-text style. With a 55-character text, a push whose location has
					// MyChayns data (limit 50) gets big text, and one without (limit 60) gets the
					// picture.
					int charCount = 60;

					Bitmap bitmap2 = null;
					// A known location replaces the large icon with that location's icon. In the
					// expanded picture, this icon is the one shown.
					groupId = jsonNotification.getTp1().getLocationId();
					if (groupId != null)
					{
						MyChaynsPushData myChayns = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(Integer.parseInt(groupId));
						if (myChayns != null)
						{
							charCount = 50;
							bitmap2 = getBitmapFromURL(myChayns.getIconUrl());
							mBuilder.setLargeIcon(bitmap2);
						}
					}

					if (jsonNotification.getTp1().getImage().getType() == 0)
					{
						if (MyText.length() < charCount)
						{
							mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmapImage).bigLargeIcon(bitmap2));
						}
						else
						{
							mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(MyText));
						}
					}
					else
					{
						mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(MyText));
					}
				}
				else
				{
					// The image download failed: the location icon is used if the location is
					// known. For an unknown location, no style or large icon is set.
					groupId = jsonNotification.getTp1().getLocationId();
					if (groupId != null)
					{
						MyChaynsPushData myChayns = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(Integer.parseInt(groupId));
						if (myChayns != null)
						{
							Bitmap bitmap2 = getBitmapFromURL(myChayns.getIconUrl());
							mBuilder.setLargeIcon(bitmap2);
							mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(MyText));
						}
					}
					else
					{
						// Without a location id the bundled 96px app icon is the large icon.
						Bitmap bitmap2 = BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), R.drawable.icon_96x96);

						mBuilder.setLargeIcon(bitmap2);
					}
				}
			}
			else
			{
				// Branch 2: no image. The location icon is used when MyChaynsPushData exists,
				// otherwise the app icon. Every case uses the big-text style.
				Bitmap bitmap2 = null;
				groupId = null;
				if (jsonNotification.getTp1() != null)
				{
					groupId = jsonNotification.getTp1().getLocationId();
				}


				if (groupId != null)
				{
					MyChaynsPushData myChayns = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(Integer.parseInt(groupId));
					if (myChayns != null)
					{
						bitmap2 = getBitmapFromURL(myChayns.getIconUrl());
						mBuilder.setLargeIcon(bitmap2);
						mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(MyText));
					}
					else
						mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(MyText));
				}
				else
				{
					bitmap2 = BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), R.drawable.icon_96x96);
					mBuilder.setLargeIcon(bitmap2);
					mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(MyText));
				}
			}
			// The accent colour is applied only on Lollipop and above, the same API gate as the
			// large icons.
			mBuilder.setColor(ColorManager.getINSTANCE().getColor(1f));
		}
		else
		{
			// Pre-Lollipop devices get only the plain push small icon, with no large icon or
			// style.
			mBuilder.setSmallIcon(notificationIcon);
		}

		/**
		 * Text
		 */
		mBuilder.setTicker(MyText);

		//Wenn Titel vorhanden
		if (title != null)
		{
			mBuilder.setContentTitle(title);
		}
		mBuilder.setContentText(MyText);

		// The LED blinks 500 ms on and 5000 ms off.
		mBuilder.setLights(lights_argb, 500, 5000);

		// High priority applies only when the caller passes foreground=true, which only the
		// non-deferred path in handlePayload can do.
		if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		}

		// The timestamp is the current wall-clock time in milliseconds.
		Time t = new Time();
		t.setToNow();
		mBuilder.setWhen(t.toMillis(true));

		// With checkVolume false, the builder gets no vibration, voice or sound settings here.
		if (checkVolume)
		{
			if (vibrate)
			{
				// The pattern means no delay, then 100 ms of vibration.
				long[] pattern = new long[2];
				pattern[0] = 0;
				pattern[1] = 100;
				mBuilder.setVibrate(pattern);
			}

			//Benachrichtigung vorlesen
			if (voice)
			{
				AudioManager am = (AudioManager) SlitteApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
				// The text is read aloud only in normal ringer mode, so silent and vibrate modes
				// stay quiet.
				if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
				{
					//TextToSpeech setzen, wenn es noch nicht gesetzt wurde
					m_textToSpeechManager = TextToSpeechManager.getInstance(SlitteApp.getAppContext().getApplicationContext());
					m_textToSpeechManager.speakMessage(MyText);
				}
			}

			//Sound
			if (sound && jsonNotification.getAps() != null)
			{
				// An empty sound name only logs and leaves the builder's sound unset. Named sounds
				// are matched case-insensitively to raw resources, and unknown names fall back to
				// new_notification.
				if (TextUtils.isEmpty(jsonNotification.getAps().getSound()))
					Logger.i("Kein Push Sound!");
				else if (jsonNotification.getAps().getSound().equalsIgnoreCase("x.caf"))
				{
					mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" +
							R.raw.tor));
				}
				else if (jsonNotification.getAps().getSound().equalsIgnoreCase("y.caf"))
				{
					mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" +
							R.raw.gegentor));
				}
				else if (jsonNotification.getAps().getSound().equalsIgnoreCase("z.caf"))
				{
					mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" +
							R.raw.pfiff));
				}
				else if (jsonNotification.getAps().getSound().equalsIgnoreCase("i.caf") ||
						jsonNotification.getAps().getSound().equalsIgnoreCase("intercom.caf"))
				{
					mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" +
							R.raw.intercom));
				}
				else if (jsonNotification.getAps().getSound().equalsIgnoreCase("b.caf") || jsonNotification.getAps().getSound().equalsIgnoreCase("buchung.caf") || jsonNotification.getAps().getSound().equalsIgnoreCase("booking.caf"))
				{
					mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" +
							R.raw.buchung));
				}
				else
				{
					// Fallback for any sound name not matched above.
					mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" +
							R.raw.new_notification));
				}
			}
			else
				mBuilder.setSound(null);
		}
		/**
		 * INTERCOM
		 */
		if (!message.equalsIgnoreCase("IntercomNoti"))
		{
			// For "IntercomNoti" nothing below runs, so no notification is posted for that type.
			if(jsonNotification.getTp1() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				String tappId = jsonNotification.getTp1().getTappId();
				if(!TextUtils.isEmpty(tappId))
				{
					notificationintent.putExtra("tappId", tappId);
				}

				// Action buttons need tp1 actions, a non-empty aps category and Lollipop or above.
				if(jsonNotification.getTp1().getActions() != null && jsonNotification.getAps() != null && !TextUtils.isEmpty(jsonNotification.getAps().getCategory()))
				{
					// The action with button id -1 gives the action type for a plain tap on the
					// notification.
					for(JsonPushAModel model : jsonNotification.getTp1().getActions())
					{
						if(model.getButtonId() == -1)
						{
							notificationintent.putExtra("actionType", model.getActionType());
							break;
						}
					}

					String sAPSCategory = jsonNotification.getAps().getCategory();
					PushCategory pushCategory = SettingsManager.getINSTANCE().getPushCategory(sAPSCategory);

					if(pushCategory != null && pushCategory.getButtons() != null)
					{
						// If the category defines a text input and the device runs Android N or
						// above, only one direct-reply action is added, bound to the first button.
						// Other buttons are ignored in that case.
						if(!TextUtils.isEmpty(pushCategory.getTextInput()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						{
							RemoteInput remoteInput = new RemoteInput.Builder(DIRECT_REPLY_KEY).setLabel(pushCategory.getTextInput()).build();

							int buttonId = pushCategory.getButtons().get(0).getId();

							// If no push action matches the button id, actionType stays -1.
							int actionType = -1;
							for(JsonPushAModel aModel : jsonNotification.getTp1().getActions())
							{
								if(aModel.getButtonId() == buttonId)
								{
									actionType = aModel.getActionType();
									break;
								}
							}

							Intent actionIntent = new Intent(context, PushProcessorService.class);
							actionIntent.putExtra("text", MyText);
							actionIntent.putExtra("type", message);
							actionIntent.putExtra("tappname", tappname);
							actionIntent.putExtra("buttonId", buttonId);
							actionIntent.putExtra("actionType", actionType);
							actionIntent.putExtra("jsonPush", gson.toJson(jsonNotification));
							// The request code comes from the current time cast to int.
							PendingIntent pendingIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), actionIntent, 0);

							NotificationCompat.Action action = new NotificationCompat.Action.Builder(-1, pushCategory.getTextInput(), pendingIntent)
									.addRemoteInput(remoteInput)
									.build();

							mBuilder.addAction(action);
						}
						else
						{
							// Otherwise each category button becomes its own action. Each gets a
							// unique request code from s_actionRequestCode, so every button keeps
							// its own extras.
							for(PushCategoryButton button : pushCategory.getButtons())
							{
								int buttonId = button.getId();

								int actionType = -1;
								for(JsonPushAModel aModel : jsonNotification.getTp1().getActions())
								{
									if(aModel.getButtonId() == buttonId)
									{
										actionType = aModel.getActionType();
										break;
									}
								}

								Intent actionIntent = new Intent(context, PushProcessorService.class);
								actionIntent.putExtra("text", MyText);
								actionIntent.putExtra("type", message);
								actionIntent.putExtra("tappname", tappname);
								actionIntent.putExtra("buttonId", buttonId);
								actionIntent.putExtra("actionType", actionType);
								actionIntent.putExtra("jsonPush", gson.toJson(jsonNotification));
								PendingIntent pendingIntent = PendingIntent.getService(context, s_actionRequestCode.incrementAndGet(), actionIntent, 0);

								mBuilder.addAction(-1, button.getTitle(), pendingIntent);
							}
						}
					}
				}
			}

			// The tap intent's request code also comes from the current time in milliseconds.
			PendingIntent resultPendingIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), notificationintent, 0);

			Intent deleteNoti = new Intent(context, ClearNotificationCounterBroadcastReceiver.class);

			deleteNoti.putExtra("INTENT_EXTRA_NOTIFICATION_ID", jsonNotification.getPushId());

			// Request code and extra both use the push id, so each notification has its own
			// dismissal intent. FLAG_UPDATE_CURRENT refreshes the extras if that id occurs again.
			PendingIntent deleteIntent = PendingIntent.getBroadcast(context, jsonNotification.getPushId(), deleteNoti, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setDeleteIntent(deleteIntent);

			// Set the intent that will fire when the user taps the notification
			mBuilder.setContentIntent(resultPendingIntent);

			// Dismiss the notification when it is tapped
			mBuilder.setAutoCancel(true);

			/**
			 * GROUP Pushs
			 */
			int locationId = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
			// When locationid is not 378, every notification joins one app-wide group. Otherwise
			// the push's location id is the group, and no group is set when it is null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && locationId != 378)
			{
				mBuilder.setGroup(NOTIFICATION_GROUP_KEY);
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && groupId != null)
			{
				mBuilder.setGroup(groupId);
			}

			// Build the notification
			Notification notification = mBuilder.build();

			// Get the notification ID
			int notificationId = jsonNotification.getPushId();

			// Show the notification
			notificationManager.notify(notificationId, notification);

			// Counts each posted notification.
			C2DMMessageManager.getInstance().addNotificationCounter();

			/**
			 * GROUP Summary
			 */
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && locationId != 378)
			{
				// The summary reuses the same builder, so it shows this push's content. It
				// replaces only the delete intent and marks itself as the group summary, posted
				// under the fixed id 6515.
				Intent deleteNotification = new Intent(context, ClearNotificationCounterBroadcastReceiver.class);
				PendingIntent deleteIntentSummary = PendingIntent.getBroadcast(context, 1, deleteNotification, 0);
				mBuilder.setDeleteIntent(deleteIntentSummary);

				// The summary is only posted when locationid is not 378, which is when the shared
				// group key was set above.
				mBuilder.setGroupSummary(true);

				// Build the notification
				Notification notificationIntercom = mBuilder.build();

				// Get the notification ID
				int summaryId = 6515;

				// Show the notification
				notificationManager.notify(summaryId, notificationIntercom);
			}
		}
	}

	/**
	 * Blocking HTTP download that decodes the response into a Bitmap. It returns null on
	 * IOException, and BitmapFactory also returns null for data it cannot decode.
	 */
	public Bitmap getBitmapFromURL(String _strURL)
	{
		HttpURLConnection connection = null;
		InputStream input = null;
		try
		{
			URL url = new URL(_strURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			return BitmapFactory.decodeStream(input);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			// Stream and connection are released on both success and failure.
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	/**
	 * Crops to a circle on a square canvas whose side is the shorter edge. For a 200x100 bitmap
	 * the canvas is 100x100 and r = 50. The full bitmap is drawn at its own coordinates, so only
	 * the left 100x100 area within the circle remains.
	 */
	public static Bitmap getCircularBitmap(Bitmap bitmap)
	{
		Bitmap output;

		if (bitmap.getWidth() > bitmap.getHeight())
		{
			output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}
		else
		{
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(output);

		// The colour only marks the circle's pixels. Its own value never appears in the output.
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		float r = 0;

		// Integer division rounds down odd sizes: a width of 101 gives r = 50.
		if (bitmap.getWidth() > bitmap.getHeight())
		{
			r = bitmap.getHeight() / 2;
		}
		else
		{
			r = bitmap.getWidth() / 2;
		}

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawCircle(r, r, r, paint);

		// SRC_IN keeps bitmap pixels only where the circle was drawn and leaves the rest
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Defers a Runnable in two steps: a one-second daemon timer, then a second timer with a 10 ms
	 * delay that hands it to TaskExecutor.executeSynchronous.
	 */
	private static class RequestHandler
	{
		private long m_lRandomTime;
		private Timer m_timer;

		public RequestHandler()
		{
			Logger.enter();
			Random random = new Random();
			int iRandomTime = random.nextInt(45);
			// nextInt(45) yields 0 to 44, so the value lies between 15 and 59. executeTask only
			// logs it, multiplied by 1000.
			m_lRandomTime = iRandomTime + 15;
		}

		public void addTask(final Runnable _task)
		{
			Logger.enter();
			// The previous timer is passed to stopTimer and then replaced. Each handler keeps one
			// m_timer, so a new task replaces the reference to the one before it.
			StaticMethods.stopTimer(m_timer);
			m_timer = new Timer(true);
			// The task is handed on after 1000 ms.
			m_timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					executeTask(_task);
				}
			}, 1000);
		}

		public void executeTask(final Runnable _task)
		{
			Logger.enter("Random Time: " + (m_lRandomTime * 1000L));
			// A fresh daemon timer for each call, so these timers are never cancelled by addTask.
			Timer timer = new Timer(true);
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					TaskExecutor.executeSynchronous(_task);
				}
			}, 10);
		}
	}
}
