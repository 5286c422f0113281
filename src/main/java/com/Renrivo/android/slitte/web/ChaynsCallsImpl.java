/*
 * Adapts one Android WebView, its host Activity, its Tab and an optional floating action button to
 * the IChaynsWebView interface. Settings from calls are kept in plain fields, while script-side
 * callbacks are registered in a SparseArray keyed by the ChaynsWebViewCallback ordinal. Later
 * events look up the matching callback and invoke it only if one is present: watchdog timer ticks,
 * location fixes, FTL events, tapp visibility changes and token changes. removeCallbacks stops the
 * geolocation and watchdog work before it clears that map. The floating button is drawn from text
 * or an icon-font glyph, framed in a ring, and moved by animating its parent progress circle on
 * the UI thread.
 */
package com.Renrivo.android.slitte.web;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.support.design.widget.FloatingActionButton;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;

import com.Renrivo.android.FTL.FTL_EVENT;
import com.Renrivo.android.FTL.next.FTLManager;
import com.Renrivo.android.FTL.next.OnFTLEventListener;
import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.FTLStartCall;
import com.Renrivo.android.chayns.calls.action.general.FindBleAirdentifyCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.IconDrawable;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.BaseActivity;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlittePreferenceActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsBluetoothFactoryMyChaynsExtension;
import com.facebook.CallbackManager;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.google.android.gms.location.LocationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ChaynsCallsImpl implements IChaynsWebView, IChaynsWebView.AdContainerListener {

	private WebView view;
	private Activity mActivity;
	private Tab tab;
	private int backgroundColor;
	private ArrayList<String> m_fbPermissions;
	private UploadImageCall.Options m_fileChooserOptions;
	private boolean m_isChoosePicture;
	private boolean m_isChaynsWebsite;
	private int m_nfcRecognitionInterval;
	private boolean	m_nfcRecognitionVibrate;
	private String m_nfcSilentDisconnectCallback;
	/**
	 * Bluetooth person search is delegated to this extension, which receives this object so it can
	 * reach the WebView and callbacks.
	 */
	private ChaynsBluetoothFactoryMyChaynsExtension myChaynsextension = new ChaynsBluetoothFactoryMyChaynsExtension();

	private boolean m_isGPSScanning;
	private boolean m_permanentGPSScanning;

	FloatingActionButton m_fabButton;
	/**
	 * Assumed to be the direct parent of m_fabButton; both the constructor and showFabButton cast
	 * the parent to this type.
	 */
	FABProgressCircle fabProgressCircle;
	/**
	 * Facebook token snapshot taken at construction; checkAccessTokenChange compares the current
	 * token against it and replaces it when it differs.
	 */
	private String m_strFBOldAccessTooken;
	/**
	 * Web token snapshot, compared case-insensitively in checkAccessTokenChange, where a change to
	 * null also counts.
	 */
	private String m_strWebToken;
	IChaynsWebView.CallBridge callBridge;
	private String mFileUploadServerURl;
	/**
	 * Created lazily by addErrorListener, so getErrorListener returns null until the first
	 * listener is added.
	 */
	private HashMap<String, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>> m_errorListeners;

	/**
	 * One slot per callback type, indexed by enum ordinal; registering the same type again
	 * replaces the earlier callback.
	 */
	private SparseArray<IValueCallback> m_callbacks = new SparseArray<>();

	private WatchdogCall.WatchDogOptions mWatchDogOptions;
	private Timer mWatchDogTimer;
	private TimerTask mWatchDogTimerTask;

	/**
	 * Taking the token snapshots here means checkAccessTokenChange reports only changes made after
	 * this object was created.
	 */
	public ChaynsCallsImpl(WebView view, Activity mActivity, Tab tab, FloatingActionButton m_fabButton, IChaynsWebView.CallBridge callBridge) {
		this.view = view;
		this.mActivity = mActivity;
		this.tab = tab;
		this.m_fabButton = m_fabButton;

		if (this.m_fabButton != null) {
			// Throws ClassCastException if the button is not hosted directly in a
			// FABProgressCircle.
			fabProgressCircle = (FABProgressCircle) m_fabButton.getParent();
		}

		this.callBridge = callBridge;
		this.m_strFBOldAccessTooken = LoginManager.getInstance().getFBAccessToken();
		this.m_strWebToken = LoginManager.getInstance().getWebToken();
	}

	/**
	 * The default bridge reports a margin of 0, so the button offset then comes only from the
	 * dimension resources.
	 */
	public ChaynsCallsImpl(WebView view, Activity mActivity, Tab tab, FloatingActionButton m_fabButton) {
		this(view, mActivity, tab, m_fabButton, new IChaynsWebView.CallBridge() {
			@Override
			public int getFABMargin() {
				return 0;
			}
		});
	}

	@Override
	public void setCallback(ChaynsWebViewCallback type, IValueCallback callback) {
		m_callbacks.put(type.ordinal(), callback);
	}

	@Override
	public boolean hasCallback(ChaynsWebViewCallback type) {
		return m_callbacks.get(type.ordinal()) != null;
	}

	@Override
	public void removeCallback(ChaynsWebViewCallback type) {
		m_callbacks.remove(type.ordinal());
	}

	@Override
	public IValueCallback getCallback(ChaynsWebViewCallback type) {
		return m_callbacks.get(type.ordinal());
	}

	@Override
	public void removeCallbacks() {
		// The location updates and the watchdog timer are stopped first, so they do not keep
		// running after the callbacks they feed are cleared.
		if (m_callbacks.get(ChaynsWebViewCallback.GEO_LOCATION.ordinal()) != null) {
			stopLiveGeoLocation();
		}

		if (m_callbacks.get(ChaynsWebViewCallback.WATCHDOG.ordinal()) != null) {
			setWatchDog(null);
		}

		m_callbacks.clear();
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public void enableBluetoothScan(boolean enable) {
		if (enable) {
			BluetoothManager.getInstance().startScan();
		} else {
			BluetoothManager.getInstance().stopScan();
		}
	}

	@Override
	public Tab getTab() {
		return tab;
	}

	@Override
	public void setImageOptions(UploadImageCall.Options options) {
		m_fileChooserOptions = options;
	}

	@Override
	public UploadImageCall.Options getImageOptions() {
		return m_fileChooserOptions;
	}

	@Override
	public void setIsChoosePicture(boolean isChoosePicture) {
		m_isChoosePicture = isChoosePicture;
	}

	@Override
	public boolean isChoosePicture() {
		return m_isChoosePicture;
	}

	@Override
	public void setIsChaynsWebsite(boolean isChaynsWebsite) {
		m_isChaynsWebsite = isChaynsWebsite;
	}

	@Override
	public boolean isChaynsWebsite() {
		return m_isChaynsWebsite;
	}

	@Override
	public void setFileUploadServerUrl(String fileUploadServerUrl) {

		mFileUploadServerURl = fileUploadServerUrl;
	}

	@Override
	public String getFileUploadServerUrl() {

		return mFileUploadServerURl;
	}

	@Override
	public CallbackManager getFacebookCallbackManager() {
		// Each activity type is checked in turn for its own Facebook CallbackManager; any other
		// activity type yields null.
		if (mActivity instanceof SlittePreferenceActivity) {
			return ((SlittePreferenceActivity)mActivity).getCallbackManager();
		} else if (mActivity instanceof BaseActivity) {
			return ((BaseActivity)mActivity).getCallbackManager();
		} else if (mActivity instanceof BaseFragmentActivity) {
			return ((BaseFragmentActivity)mActivity).getCallbackManager();
		}

		return null;
	}

	@Override
	public BaseFragmentActivity.IActivityResult getActivityResult() {

		// Precondition: the activity must implement IActivityResult, or this cast throws
		// ClassCastException.
		return (BaseFragmentActivity.IActivityResult)mActivity;
	}

	@Override
	public void setTobitLoginExtraParams(String tobitLoginExtraParams) {
		SlitteApp.addTappURLParam(tab.getTappID(), tobitLoginExtraParams);
	}

	@Override
	public void setFBPermissions(ArrayList<String> permissions) {

		m_fbPermissions = permissions;
	}

	@Override
	public ArrayList<String> getFBPermissions() {

		return m_fbPermissions;
	}

	@Override
	public void setNFCSilentDisconnectCallback(String val) {

		m_nfcSilentDisconnectCallback = val;
	}

	@Override
	public String getNFCSilentDisconnectCallback() {

		return m_nfcSilentDisconnectCallback;
	}

	@Override
	public void setNFCRecognitionInterval(int interval) {

		m_nfcRecognitionInterval = interval;
	}

	@Override
	public int getNFCRecognitionInterval() {

		return m_nfcRecognitionInterval;
	}

	@Override
	public void setNFCRecognitionVibrate(boolean vibrate) {

		m_nfcRecognitionVibrate = vibrate;
	}

	@Override
	public boolean getNFCRecognitionVibrate() {

		return m_nfcRecognitionVibrate;
	}

	@Override
	public int getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(int i) {
		// ChaynsID tapps ignore the requested colour and always get the ColorManager background;
		// the stored value is what getBackgroundColor returns.
		backgroundColor = (getTab() != null && getTab().isChaynsIdTapp()) ? ColorManager.getINSTANCE().getChaynsIDTappBackground() : i;
		view.setBackgroundColor(backgroundColor);
	}

	@Override
	public int getOverScrollMode() {
		return view.getOverScrollMode();
	}

	@Override
	public void setOverScrollMode(int overScrollMode) {
		view.setOverScrollMode(overScrollMode);
	}

	@Override
	public void addErrorListener(String callbackName, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse> callback) {
		if (m_errorListeners == null) {
			m_errorListeners = new HashMap<>();
		}

		// Listeners are keyed by callback name, so a duplicate name replaces the earlier listener.
		m_errorListeners.put(callbackName, callback);
	}

	@Override
	public HashMap<String, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>> getErrorListener() {
		return m_errorListeners;
	}

	@Override
	public void setWatchDog(WatchdogCall.WatchDogOptions watchDogOptions) {
		// Any previous task and timer are cancelled before new options are applied, so at most one
		// watchdog runs; passing null or disabled options only stops it.
		if (mWatchDogTimerTask != null) {
			mWatchDogTimerTask.cancel();
			mWatchDogTimerTask = null;
		}

		if (mWatchDogTimer != null) {
			mWatchDogTimer.cancel();
			mWatchDogTimer.purge();
			mWatchDogTimer = null;
		}

		mWatchDogOptions = watchDogOptions;

		if (mWatchDogOptions != null && mWatchDogOptions.isEnabled()) {
			mWatchDogTimer = new Timer();
			mWatchDogTimerTask = new TimerTask() {
				@Override
				public void run() {
					// The callback is looked up on every tick, so removing it turns later ticks
					// into no-ops. The tick runs on the Timer's background thread, not the UI
					// thread.
					if (getCallback(ChaynsWebViewCallback.WATCHDOG) != null) {
						getCallback(ChaynsWebViewCallback.WATCHDOG).callback(null);
					}
				}
			};

			if (mWatchDogOptions.isOngoing()) {
				// For an ongoing watchdog the interval is both the first delay and the period;
				// with 5000 it fires at 5 s, 10 s, 15 s and so on. Otherwise it fires once after
				// the interval.
				mWatchDogTimer.scheduleAtFixedRate(mWatchDogTimerTask, mWatchDogOptions.getInterval(), mWatchDogOptions.getInterval());
			} else {
				mWatchDogTimer.schedule(mWatchDogTimerTask, mWatchDogOptions.getInterval());
			}
		}
	}

	/**
	 * @return mWatchDogOptions
	 */
	@Override
	public WatchdogCall.WatchDogOptions getWatchDogOptions() {
		return mWatchDogOptions;
	}

	@Override
	public void initNewURLTabCaptionButton(String text, com.Renrivo.android.chayns.calls.data.Callback<Void> callback) {
		// Non-null text posts a holder carrying the text, this WebView and the callback, flagged
		// true; null text posts an event with no holder, flagged false.
		if (text != null) {
			ActionBarWebButtonManager.WebButtonDataHolder webButtonHolder = ActionBarWebButtonManager.getInstance().new WebButtonDataHolder();
			webButtonHolder.strButtonText = text;
			webButtonHolder.webView = view;
			webButtonHolder.callback = callback;
			EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(webButtonHolder, tab, true));
		} else {
			EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(null, tab, false));
		}
	}

	/**
	 * The canvas is fab_prog_radius plus twice the border on each side. With 40 px and a 4 px
	 * border: a 48x48 bitmap, a fill circle at (24,24) with radius 0.875*20 = 17.5, and a ring of
	 * radius 20 with a 4 px stroke. backgroundColor must be parseable by Color.parseColor.
	 */
	final Bitmap addWhiteBorder(Bitmap bmp, String backgroundColor) {
		int imageWidth = (int)SlitteApp.getAppContext().getResources().getDimension(R.dimen.fab_prog_radius);
		int imageHeight = (int)SlitteApp.getAppContext().getResources().getDimension(R.dimen.fab_prog_radius);
		int borderWidth = (int)SlitteApp.getAppContext().getResources().getDimension(R.dimen.fab_prog_border);

		int halfImageHeight = imageHeight / 2;
		int halfImageWidth = imageWidth / 2;

		int radius = Math.min(halfImageHeight, halfImageWidth);

		Bitmap resultBitmap = Bitmap.createBitmap(imageWidth + (borderWidth * 2), imageHeight + (borderWidth * 2), Bitmap.Config.ARGB_8888);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Canvas c = new Canvas(resultBitmap);

		Paint circlePaint = new Paint();
		circlePaint.setColor(Color.parseColor(backgroundColor));
		// The fill stays inside the ring's inner edge in the example: the stroke is centred on the
		// radius, so its inner edge is 20 - 2 = 18, above 17.5.
		c.drawCircle(halfImageWidth + borderWidth, halfImageHeight + borderWidth, 0.875f * radius, circlePaint);

		// Integer division centres the source bitmap; a source larger than the canvas gets
		// negative offsets and is clipped.
		c.drawBitmap(bmp, (c.getWidth() - bmp.getWidth()) / 2 , (c.getHeight() - bmp.getHeight()) / 2, paint);

		paint = new Paint();
		paint.setXfermode(null);
		paint.setStyle(Paint.Style.STROKE);
		// The ring is drawn after the icon so it sits on top, using a more translucent white when
		// the dark-mode test preference is set.
		if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false)) {
			paint.setColor(Color.parseColor("#80ffffff"));
		} else {
			paint.setColor(Color.parseColor("#ccffffff"));
		}
		paint.setStrokeWidth(borderWidth);
		c.drawCircle(halfImageWidth + borderWidth, halfImageHeight + borderWidth, radius, paint);

		return resultBitmap;
	}

	@Override
	public void showFabButton(String text, int textSize, String iconName, String backgroundColor, String color, UpdateFloatingActionButtonCall.Progress progress, UpdateFloatingActionButtonCall.FAB_POSITION fabPosition, int colorFG, ICallback callback) {
		if (m_fabButton != null) {
			Bitmap btm;

			// The bitmap source is chosen in this order: text, then icon name, then the info icon.
			// A textSize of 0 or less falls back to the fab_size pixel size, and a null colour
			// means white.
			if (text != null) {
				float defSize = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.fab_size);
				float size = textSize > 0 ? textSize : defSize;
				btm = textAsBitmap(text, size, color != null ? Color.parseColor(color) : Color.WHITE);
			} else if (iconName != null) {
				btm = iconAsBitmap(iconName, color != null ? Color.parseColor(color) : Color.WHITE);
			} else {
				// Make info as default
				btm = iconAsBitmap(Iconify.IconValue.fa_info.name(), color != null ? Color.parseColor(color) : Color.WHITE);
			}

			// iconAsBitmap can return null after a failure, in which case the button is left
			// unchanged.
			if (btm != null && mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// The parent is read again on each show, so fabProgressCircle follows
							// the button's current parent.
							fabProgressCircle = (FABProgressCircle) m_fabButton.getParent();
							m_fabButton.setImageBitmap(addWhiteBorder(btm, backgroundColor));
							m_fabButton.setFocusable(true);

							int nFABMargin = callBridge.getFABMargin();

							// Translation is reset to 0 before the position-specific animation
							// below moves the circle.
							fabProgressCircle.animate().translationY(0).setInterpolator(new AccelerateInterpolator(2)).start();

							if (fabPosition == UpdateFloatingActionButtonCall.FAB_POSITION.top_center) {
								float translation = mActivity.getResources().getDimensionPixelSize(R.dimen.fab_margin_top);

								// The two fab_margin_top terms cancel except for pixel rounding,
								// so the circle ends at about -getFABMargin().
								fabProgressCircle.animate().setInterpolator(new AccelerateInterpolator(2)).translationY(-SlitteApp.getAppContext().getResources().getDimension(R.dimen.fab_margin_top) + translation - nFABMargin).setDuration(300).start();
							} else {
								// At the bottom the circle is lifted by fab_margin_bottom plus the
								// bridge margin; with 16 px and 0 it ends at translationY -16.
								nFABMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.fab_margin_bottom) + nFABMargin;
								fabProgressCircle.animate().translationY(-nFABMargin).setInterpolator(new DecelerateInterpolator(2)).start();
							}

							fabProgressCircle.show();

							// The progress ring is shown and then hidden again unless both
							// progress and callback were given.
							if (progress == null || callback == null) {
								fabProgressCircle.hide();
							}

							// A click listener is installed only when a callback is given;
							// otherwise any earlier listener stays attached.
							if (callback != null) {
								m_fabButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										callback.callback();
									}
								});
							}
						} catch (Exception e) {
							// On any failure inside the UI block, the progress ring is hidden.
							fabProgressCircle.hide();
						}
					}
				});
			}
		}
	}

	ObjectAnimator fabWobbleAnimator;

	@Override
	public void recalculateFABMargin() {
		if (m_fabButton != null) {
			// A positive translation means hideFabButton slid the button off-screen, so a hidden
			// button is not brought back. Unlike showFabButton, fab_margin_bottom is not added
			// here.
			if (fabProgressCircle.getTranslationY() <= 0) {
				fabProgressCircle.animate().translationY(-callBridge.getFABMargin()).setInterpolator(new DecelerateInterpolator(2)).start();
			}
		}
	}

	private Bitmap textAsBitmap(String text, float textSize, int textColor) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTextAlign(Paint.Align.LEFT);
		// The baseline is placed at -ascent so glyph tops start at y = 0. With an ascent of -30
		// and a descent of 8, the bitmap is 38 px tall and text is drawn at y = 30.
		float baseline = -paint.ascent(); // ascent() is negative
		// Width and height are rounded by adding 0.5 before truncating. Empty text gives width 0,
		// and Bitmap.createBitmap throws for that.
		Bitmap image = Bitmap.createBitmap((int) (paint.measureText(text) + 0.5f), (int) (baseline + paint.descent() + 0.5f), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawText(text, 0, baseline, paint);
		return image;
	}

	/**
	 * Renders one icon-font glyph into a square fab_size bitmap. On an exception the trace is
	 * printed, and the result is null if creation failed or the possibly blank bitmap otherwise.
	 */
	private Bitmap iconAsBitmap(final String icon, final int color) {
		Bitmap btm = null;
		try {

			Resources resources = mActivity.getResources();

			btm = Bitmap.createBitmap(resources.getDimensionPixelSize(R.dimen.fab_size), resources.getDimensionPixelSize(R.dimen.fab_size), Bitmap.Config.ARGB_8888);

			// The given name is resolved through IconManager; a null result makes draw fail, and
			// the blank bitmap is returned.
			final Iconify.IconValue iconValue = IconManager.getINSTANCE().getFontAwesomeIconName(icon);

			IconDrawable iconDrawable = new IconDrawable(SlitteApp.getAppContext(), iconValue) {
				@Override
				public void draw(Canvas canvas) {
					TextPaint textPaint = new TextPaint();
					textPaint.setTypeface(Iconify.getTypeface(SlitteApp.getAppContext(), iconValue != null ? iconValue.formattedName() : null));
					textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
					textPaint.setTextAlign(Paint.Align.CENTER);
					textPaint.setUnderlineText(false);
					textPaint.setColor(color);
					textPaint.setAntiAlias(true);
					// The glyph's text size is set to the drawable's bounds height, so the glyph
					// scales with the drawable.
					textPaint.setTextSize(getBounds().height());
					Rect bounds = new Rect();
					String text = String.valueOf(iconValue.character());
					textPaint.getTextBounds(text, 0, 1, bounds);
					// Centres the glyph's measured bounds vertically. With height 100 and bounds
					// top -70, bottom 2 (height 72): (100-72)/2 + 72 - 2 = 84, so the glyph spans
					// 14 to 86, with 14 px above and below.
					float yPos = (getBounds().height() - bounds.height()) / (float) 2 + bounds.height() - bounds.bottom;
					canvas.drawText(text, getBounds().width() / (float) 2, yPos, textPaint);
				}
			}.sizeRes(R.dimen.fab_size);

			iconDrawable.getCurrent().draw(new Canvas(btm));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return btm;
	}

	@Override
	public void hideFabButton() {
		if (fabProgressCircle != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The teardown steps are wrapped so a failure is ignored and the
						// slide-down animation below still runs.
						fabWobbleAnimator.end();
						fabWobbleAnimator.removeAllListeners();
						fabProgressCircle.clearAnimation();
						fabProgressCircle.hide();
					} catch (Exception e) {
					}
					// Moves the circle down by its own height plus the bottom margin;
					// recalculateFABMargin reads this positive translation as hidden.
					fabProgressCircle.animate().translationY(fabProgressCircle.getHeight() +  mActivity.getResources().getDimensionPixelSize(R.dimen.fab_margin_bottom)).setInterpolator(new AccelerateInterpolator(2)).start();
				}
			});
		}
	}

	@Override
	public void setKeepScreenOn(boolean keepScreenOn) {
		view.setKeepScreenOn(keepScreenOn);

	}

	@Override
	public void startLiveGeoLocation(boolean permanent) {
		// Both flags are set before the connection check, so isGPSScanning reports true even when
		// no updates were started.
		m_isGPSScanning = true;
		m_permanentGPSScanning = permanent;

		if (!SlitteApp.isGoogleApiClientConnected()) {

			return;
		}

		// Enable geoposition live data
		GPSManager.getINSTANCE().startLiveLocationData(new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {

				// Each fix is saved to preferences as strings before the callback runs; the
				// callback receives only the speed value.
				Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", String.valueOf(location.getLongitude()));
				Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", String.valueOf(location.getLatitude()));

				if (hasCallback(ChaynsWebViewCallback.GEO_LOCATION)) {
					getCallback(ChaynsWebViewCallback.GEO_LOCATION).callback(location.getSpeed());
				}

				// A non-permanent scan stops after the first fix it receives.
				if (!m_permanentGPSScanning) {
					m_isGPSScanning = false;
					GPSManager.getINSTANCE().stopLiveLocationData();
				}
			}
		});
	}

	@Override
	public void stopLiveGeoLocation() {
		m_isGPSScanning = false;
		m_permanentGPSScanning = false;
		GPSManager.getINSTANCE().stopLiveLocationData();
	}

	@Override
	public boolean isGPSPermanentScanning() {
		return m_permanentGPSScanning;
	}

	@Override
	public boolean isGPSScanning() {
		return m_isGPSScanning;
	}

	@Override
	public boolean isFTLRegistered() {
		return hasCallback(ChaynsWebViewCallback.FTL);
	}

	@Override
	public void enabledFTLGame(boolean enable) {

		// Start requires an already registered FTL callback. Enabling without one, or disabling,
		// removes the callback and stops the manager.
		if (enable && hasCallback(ChaynsWebViewCallback.FTL)) {
			FTLManager.getINSTANCE().start(mActivity, new OnFTLEventListener() {

				@Override
				public void onEvent(FTL_EVENT event) {

					if (hasCallback(ChaynsWebViewCallback.FTL)) {
						// Plain events pass 0 to getText, while volume events pass the reported
						// volume.
						getCallback(ChaynsWebViewCallback.FTL).callback(new FTLStartCall.FTLStartCallResponse(event.getValue(), event.getText(0)));
					}
				}

				@Override
				public void onVolumeEvent(FTL_EVENT event, int volume) {

					if (hasCallback(ChaynsWebViewCallback.FTL)) {
						getCallback(ChaynsWebViewCallback.FTL).callback(new FTLStartCall.FTLStartCallResponse(event.getValue(), event.getText(volume)));
					}
				}
			});
		} else {
			removeCallback(ChaynsWebViewCallback.FTL);
			FTLManager.getINSTANCE().stop();
		}
	}

	@Override
	public void tappVisibilityChanged(String... tappIds) {
		String tabids = "";

		// Without a registered callback there is nothing to notify, so the ids are not joined.
		if (!hasCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED)) {
			return;
		}

		if (tappIds != null && tappIds.length > 0) {
			// Ids are joined with '|' and no trailing separator: ("12","34","56") becomes
			// "12|34|56". Null or empty input gives "".
			for (int i = 0; i < tappIds.length; i++) {
				if (i == tappIds.length -1) {
					// last id
					tabids += tappIds[i];
				} else {
					tabids += tappIds[i]  + "|";
				}
			}
		}

		if (hasCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED)) {
			getCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED).callback(tabids);
		}
	}

	@Override
	public boolean checkAccessTokenChange() {
		boolean accessTokenCallbackCalled = false;

		// A new non-null Facebook token always replaces the snapshot. The result becomes true only
		// when the tab URL contains the ##fbtoken## placeholder and is reloaded; otherwise the
		// web-token check still runs.
		if (LoginManager.getInstance().getFBAccessToken() != null && !LoginManager.getInstance().getFBAccessToken().equals(m_strFBOldAccessTooken)) {
			m_strFBOldAccessTooken = LoginManager.getInstance().getFBAccessToken();
			accessTokenCallbackCalled = true;

			// if the tapp use the facebook token in the url reload the url
			if (getTab().getUrl().contains("##fbtoken##")) {
				view.loadUrl(tab.getUrl());
			} else {
				accessTokenCallbackCalled = false;
			}
		}

		// The web token is checked only for chayns websites or when an ACCESS_TOKEN_CHANGE
		// callback exists. When skipped, the snapshot stays old, so a later check compares against
		// it.
		if (!accessTokenCallbackCalled && (isChaynsWebsite() || getCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE) != null)) {
			if ((LoginManager.getInstance().getWebToken() != null && !LoginManager.getInstance().getWebToken().equalsIgnoreCase(m_strWebToken)) || (LoginManager.getInstance().getWebToken() == null && m_strWebToken != null)) {
				m_strWebToken = LoginManager.getInstance().getWebToken();
				accessTokenCallbackCalled = true;

				// A registered callback takes precedence; without one, the tab URL is reloaded
				// instead.
				if (getCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE) != null) {
					getCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE).callback(null);
				} else {
					view.loadUrl(tab.getUrl());
				}
			}
		}

		return accessTokenCallbackCalled;
	}

	@Override
	public void startBlePersonSearch(boolean on, com.Renrivo.android.chayns.calls.data.Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> identifyCallback, Integer RSSIthresshold) {
		myChaynsextension.startBlePersonSearch(on, identifyCallback, RSSIthresshold, this);
	}

	@Override
	public void loadUrl(String url) {
		view.loadUrl(url);
	}

	@Override
	public boolean post(Runnable action) {
		// Queues the action on the WebView's UI thread and returns whether it was queued.
		return view.post(action);
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public void addJavascriptInterface(Object object, String name) {
		// The object is exposed to the page's JavaScript under the given name.
		view.addJavascriptInterface(object, name);
	}
}
