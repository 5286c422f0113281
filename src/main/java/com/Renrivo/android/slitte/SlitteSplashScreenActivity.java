/*
 * Entry screen shown before the main SlitteActivity. In onCreate, a QR-code launch carrying both
 * required extras goes straight to PayByAppCardActivity, and a return from background skips the
 * splash and opens the main activity at once. Otherwise the splash and branding images are decoded
 * from files on an IO thread with RxJava and shown on the main thread, and the main activity
 * starts when a 2-second animation ends, or at once if no image is available or loading fails.
 * onCreate also updates start counters and one-time flags in Preferences, cancels a notification,
 * restores the login session, may create a home-screen shortcut and may start the startup sound
 * service. startSlitteActivity forwards the launch action and its extras, then finishes the
 * splash.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;

import java.io.File;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SlitteSplashScreenActivity extends Activity
{
	/**
	 * Launch actions: a notification launch is forwarded to the main activity, and a QR-code
	 * launch is routed to the payment card screen.
	 */
	public static final String SPLASH_INTENT_NOTIFICATION = "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION";
	public static final String SPLASH_INTENT_QR_CODE = "com.Renrivo.android.slitte.SPLASH_INTENT_QR_CODE";

	/**
	 * Either field stays null when its file is missing or cannot be decoded.
	 */
	private class SplashBitmaps {
		Bitmap branding;
		Bitmap splashScreen;
	}

	/**
	 * Added to the main activity's intent as the "dialog" extra when non-null.
	 */
	Bundle dialogArgs;

	/**
	 * Set only when the animation ends; moveOn proceeds only after that.
	 */
	private boolean			m_bHasAnimationEnded			= false;
	private boolean			m_bAppStartAudioExists			= false;

	private ImageView		m_ivSplashImage;
	private ImageView m_ivSplashBrandingImage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();

		super.onCreate(savedInstanceState);
		BadgeUtils.clearBadge(SlitteApp.getAppContext());

		// Checked before the background case so a complete QR launch always reaches the payment
		// card; if the extras are incomplete it falls through to the normal start.
		if(getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals(SPLASH_INTENT_QR_CODE))
		{
			if(startPaybyAppActivity())
				return;
		}

		if (SlitteApp.isAppFromBackground())
		{
			// The nested site bundle is passed on only when the launch intent carries one.
			Bundle chaynsSiteBundle = getIntent().getExtras() != null && getIntent().getExtras().getBundle("chaynsSite") != null ? getIntent().getExtras().getBundle("chaynsSite") : null;
			startSlitteActivity(false, chaynsSiteBundle);
			return;
		}

		setContentView(R.layout.startscreen);

		m_ivSplashImage = (ImageView)findViewById(R.id.ivSplashImage);
		m_ivSplashBrandingImage = (ImageView)findViewById(R.id.ivSplashBrandingImage);

		Observable<SplashBitmaps> bitmapObservable = loadSplashScreen();
		// subscribeOn(io) decodes the images off the main thread, and observeOn(main) lets onNext
		// and onError touch the views on the UI thread.
		bitmapObservable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<SplashBitmaps>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
				// Any loading error skips the splash and opens the main activity with the
				// transition animation.
				startSlitteActivity(true, null);
			}

			@Override
			public void onNext(SplashBitmaps splashBitmaps) {
				// With branding, it is fitted in its view and the background shows the splash
				// image or plain black; with only a splash image, that image is shown; with
				// neither, the main activity starts at once and no animation runs.
				if (splashBitmaps.branding != null) {
					m_ivSplashBrandingImage.setImageBitmap(splashBitmaps.branding);
					m_ivSplashBrandingImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

					if (splashBitmaps.splashScreen != null) {
						m_ivSplashImage.setImageBitmap(splashBitmaps.splashScreen);
						m_ivSplashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else {
						m_ivSplashImage.setImageDrawable(new ColorDrawable(Color.BLACK));
						m_ivSplashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				} else if (splashBitmaps.splashScreen != null) {
					m_ivSplashImage.setImageBitmap(splashBitmaps.splashScreen);
					m_ivSplashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					startSlitteActivity(true, null);
					return;
				}
				AnimationListener animationListener = new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{

					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						m_bHasAnimationEnded = true;
						moveOn(true);
					}
				};

				// Scales from 1.0 to 1.0 around the view's center, so the image does not change
				// size; the animation's end after 2000 ms is what calls moveOn.
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, 1, 0.5f, 1, 0.5f);
				scaleAnimation.setDuration(2000);
				scaleAnimation.setFillAfter(true);
				scaleAnimation.setAnimationListener(animationListener);

				m_ivSplashImage.startAnimation(scaleAnimation);
			}
		});

		// Incremented on every start that shows the splash; for example, a stored 3 becomes 4.
		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_NEW_APP_START_COUNT", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_NEW_APP_START_COUNT", 0) + 1);

		// getIdentifier returns 0 when no raw resource named appstart exists; the sound preference
		// is then removed, and the sound check below still fails because the exists flag is false.
		int audioId = getResources().getIdentifier("appstart", "raw", SlitteApp.getAppContext().getPackageName());
		if (audioId != 0)
		{
			m_bAppStartAudioExists = true;
		}
		else
		{
			m_bAppStartAudioExists = false;
			Preferences.removePreference(SlitteApp.getAppContext(), "PREF_APP_START_SOUND_ENABLED");
		}

		// Only read here; when it is false the app is told the splash should fetch the app data.
		boolean bFirstStart = Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true);
		int iAppStartCount = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_APP_START_COUNT", 0) + 1;
		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_APP_START_COUNT", iAppStartCount);

		//
		// Initialize the first start audio flags once
		//
		if(!Preferences.exists(SlitteApp.getAppContext(), "PREF_PLAY_FIRST_START_AUDIO"))
		{
			Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAY_FIRST_START_AUDIO", true);
			Preferences.setPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", true);
		}

		if (!bFirstStart)
		{
			SlitteApp.setIsSplashscreenGetSlitteData(true);
		}

		Preferences.removePreference(this, "PREFERENCES_NOTIFICATION_MESSAGES");
		try
		{
			// Cancels the posted notification with this fixed id; any exception is ignored so
			// startup continues.
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(6515);
		}
		catch (Exception ex)
		{
		}

		LoginManager.getInstance().getSession(this, savedInstanceState);

		// The shortcut is created at most once, and only for an app not installed from the store;
		// the persisted flag blocks repeats.
		if(!SlitteApp.isInstalledFromStore()) {
			if (!Preferences.getPreference(SlitteApp.getAppContext(),"PREF_APP_ICON_CREATED", false)) {
				ShortcutBuilder.createAppShortcut();
				Preferences.setPreference(SlitteApp.getAppContext(), "PREF_APP_ICON_CREATED", true);
			}
		}

		// The sound needs the preference (default true), the raw resource and the normal ringer
		// mode; silent or vibrate mode skips it.
		if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_APP_START_SOUND_ENABLED", true) && m_bAppStartAudioExists)
		{
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			{
				startService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private void moveOn(boolean _bAnimiert)
	{
		// Called only from onAnimationEnd, after the flag is set.
		if (m_bHasAnimationEnded)
		{
			startSlitteActivity(_bAnimiert, null);
		}
	}

	/**
	 * Starts the main activity, forwarding the relevant data of the launching intent, and finishes the splash screen.
	 */
	private void startSlitteActivity(boolean _bAnimiert, Bundle chaynsSiteBundle)
	{
		Intent intent = new Intent(SlitteSplashScreenActivity.this, SlitteActivity.class);
		
		// Check if we have any dialogs to shows
		if (dialogArgs != null)
		{
			intent.putExtra("dialog", dialogArgs);
		}

		try {
			// Any exception while copying launch data is printed, and the main activity still
			// starts with whatever was copied before the failure.
			if (getIntent() != null && getIntent().getAction() != null) {
				if (getIntent().getAction().equals(SPLASH_INTENT_NOTIFICATION)) {
					intent.setAction(SPLASH_INTENT_NOTIFICATION);
					// Notification launches forward all extras unchanged.
					intent.putExtras(getIntent());
				} else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction()) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction()) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
					intent.setAction(getIntent().getAction());
					// For NFC launches only the tag id is forwarded.
					intent.putExtra(NfcAdapter.EXTRA_ID, getIntent().getExtras().getByteArray(NfcAdapter.EXTRA_ID));
				} else if (getIntent().getAction().equals("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI")) {
					intent.setAction(getIntent().getAction());
					// A missing beacon action code is forwarded as 0.
					intent.putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", getIntent().getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0));
					intent.putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM", getIntent().getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM"));
				} else if (getIntent().getAction().equals(Intent.ACTION_VIEW)) {
					// A VIEW launch becomes the custom protocol action carrying its URI; a VIEW
					// launch with no data forwards nothing.
					Uri chaynsUri = getIntent().getData();
					if (chaynsUri != null) {
						intent.setAction("INTENT_ACTION_CHAYNS_PROTOCOL");
						intent.setData(chaynsUri);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Forwarded only when present, so the target can still tell a missing selection from tab
		// 0.
		if(getIntent() != null && getIntent().hasExtra("PREF_LAST_SELECTED_TAPP")) {
			intent.putExtra("PREF_LAST_SELECTED_TAPP", getIntent().getIntExtra("PREF_LAST_SELECTED_TAPP", 0));
		}

		startActivity(intent);

		if (_bAnimiert)
		{
			overridePendingTransition(R.anim.activity_scale_in, R.anim.activity_slide_out_bottom);
		}

		if(chaynsSiteBundle != null) {
			// The site bundle goes directly to the existing SlitteActivity instance instead of
			// through the intent.
			SlitteActivity.getInstance().createChaynsSiteView(chaynsSiteBundle);
		}
		finish();
	}

	private boolean startPaybyAppActivity()
	{
		// Returns true only when the action is QR and both extras are present; the card screen is
		// then started and the splash finished, and onCreate returns at once.
		if(getIntent() != null && getIntent().getAction() != null) {

			if(getIntent().getAction().equals(SPLASH_INTENT_QR_CODE) &&
					getIntent().getExtras() != null && getIntent().hasExtra("INTENT_QR_CODE_DATA") &&
					getIntent().hasExtra("INTENT_USERNAME_DATA") ) {

				Intent intent = new Intent(this, PayByAppCardActivity.class);
				intent.putExtra("INTENT_QR_CODE_DATA", getIntent().getByteArrayExtra("INTENT_QR_CODE_DATA"));
				intent.putExtra("INTENT_USERNAME_DATA", getIntent().getStringExtra("INTENT_USERNAME_DATA"));
				startActivity(intent);
				finish();
				return true;
			}
		}
		return false;
	}

	private Observable<SplashBitmaps> loadSplashScreen() {
		// Emits exactly one SplashBitmaps and then completes; the files are read again on each
		// subscription.
		return Observable.create(new Observable.OnSubscribe<SplashBitmaps>() {

			@Override
			public void call(Subscriber<? super SplashBitmaps> subscriber) {
				SplashBitmaps splashBitmaps = new SplashBitmaps();

				File splashScreenBg = new File(FileManager.getImagePath(SlitteApp.getAppContext(),
						FileManager.eImageTypes.SplashscreenImage, "splashscreen_image.png"));
				if (splashScreenBg != null && splashScreenBg.exists()) {
					Bitmap bmSplash = null;
					try
					{
						// Any Throwable from decoding the background image, out-of-memory
						// included, is caught and leaves the field null.
						bmSplash = BitmapFactory.decodeFile(splashScreenBg.getAbsolutePath());
						splashBitmaps.splashScreen = bmSplash;
					}
					catch (Throwable t)
					{
						t.printStackTrace();
					}
				}

				File splashScreenBranding = new File(FileManager.getImagePath(SlitteApp.getAppContext(),
						FileManager.eImageTypes.SplashscreenBranding, "splashscreen_branding_image.png"));
				if (splashScreenBranding != null && splashScreenBranding.exists()) {
					// Unlike the background image, an exception here is not caught, so it reaches
					// onError, which opens the main activity.
					Bitmap bmSplash = BitmapFactory.decodeFile(splashScreenBranding.getAbsolutePath());
					splashBitmaps.branding = bmSplash;
				}

				subscriber.onNext(splashBitmaps);
				subscriber.onCompleted();
			}
		});
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null && intent.hasExtra("jsonPush")) {
			Gson gson = new Gson();
			JsonPushKeyModel pushKeyModel = gson.fromJson(intent.getStringExtra("jsonPush"), JsonPushKeyModel.class);
		}
	}

}
