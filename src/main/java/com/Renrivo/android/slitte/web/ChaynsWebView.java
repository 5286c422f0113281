/*
 * Hosts one tab's web page in an Android WebView, configures it, and connects page JavaScript with
 * native app features. Construction stores the Tab as the view tag, builds the ChaynsCallsImpl
 * callback holder, and then builds the call factories that depend on it. loadUrl rewrites each URL
 * before loading it: it reads "##"-separated markers, appends the tab's stored parameters, and
 * adds a bearer header or a POST token body. Event-bus handlers, registered in init and onResume
 * and unregistered in onPause, pass network, login, permission, Bluetooth, NFC, upload and push
 * events either to callbacks stored in chaynsWebView or to page JavaScript run through javascript:
 * URLs. The nested chrome client handles fullscreen video, popups, permissions and console errors.
 */
package com.Renrivo.android.slitte.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceFoundEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceReadDataEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.chayns.calls.ChaynsCalls;
import com.Renrivo.android.chayns.calls.GeneralCallsInterface;
import com.Renrivo.android.chayns.calls.PaymentCallsInterface;
import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.BaseFragmentWebActivity;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent;
import com.Renrivo.android.slitte.events.OnLoadFromCacheCompleteEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnPushArrivedEvent;
import com.Renrivo.android.slitte.events.OnRequestPermissionsChangedEvent;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.manager.BluetoothManagerOld;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsAudioFactory;
import com.Renrivo.android.slitte.web.call.ChaynsBarforceFactory;
import com.Renrivo.android.slitte.web.call.ChaynsBatteryFactory;
import com.Renrivo.android.slitte.web.call.ChaynsBeaconFactory;
import com.Renrivo.android.slitte.web.call.ChaynsBluetoothFactory;
import com.Renrivo.android.slitte.web.call.ChaynsCameraRecorderFactory;
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory;
import com.Renrivo.android.slitte.web.call.ChaynsDeviceFactory;
import com.Renrivo.android.slitte.web.call.ChaynsDialogFactory;
import com.Renrivo.android.slitte.web.call.ChaynsFTLFactory;
import com.Renrivo.android.slitte.web.call.ChaynsFlicFactory;
import com.Renrivo.android.slitte.web.call.ChaynsGeoLocationFactory;
import com.Renrivo.android.slitte.web.call.ChaynsLoginFactory;
import com.Renrivo.android.slitte.web.call.ChaynsNFCFactory;
import com.Renrivo.android.slitte.web.call.ChaynsNetworkFactory;
import com.Renrivo.android.slitte.web.call.ChaynsOtaFactory;
import com.Renrivo.android.slitte.web.call.ChaynsPaymentFactory;
import com.Renrivo.android.slitte.web.call.ChaynsQRCodeFactory;
import com.Renrivo.android.slitte.web.call.ChaynsSpotifyFactory;
import com.Renrivo.android.slitte.web.call.ChaynsSumupPaymentFactory;
import com.Renrivo.android.slitte.web.call.ChaynsTappFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChaynsWebView extends WebView
{
	public static final    int                     INTENT_ACTION_BLUETOOTH_ENABLE = 16;
	public static final    int                     FILECHOOSER_RESULTCODE         = 4;
	public static final    int                     GEOLOCATION_RESULTCODE         = 5;


	public static final String JS_PARAMS_ON_LOAD         = "onLoad";
	public static final String JS_PARAMS_ON_FOCUS        = "onFocus";
	public static final int    WEBVIEW_VERSION_FLICKERING_BUG_RESOLVED = 256410650;

	/**
	 * Run by the chrome client built in init each time progress reaches 100; only the tab
	 * constructor sets it, so it is null for the other constructors.
	 */
	private ICallback                        m_pullToRefreshCallback;
	private Context                          _context;


	private boolean m_clearHistory;
	/**
	 * versionCode of the system WebView package, read in init; it stays 0 if the package lookup
	 * throws.
	 */
	private int  m_version;
    private boolean m_IamKioskMode;

	/**
	 * Holds the ChaynsCallsImpl built at the start of init, which owns the callback registry,
	 * watchdog options and activity reference used by almost every method here; it must exist
	 * before initFactories runs because most factories receive it.
	 */
	private IChaynsWebView     chaynsWebView;
	/**
	 * Dispatcher built from the factory list; the two call interfaces below share it with
	 * chaynsWebView.
	 */
	private ChaynsCalls		   mChaynsCalls;
	private GeneralCallsInterface	mGeneralCallsInterface;
	private PaymentCallsInterface	mPaymentCallsInterface;

	/**
	 * All the standard view constructors end in init(), which passes null for the touch
	 * interceptor, progress bar, button and bridge, and no Tab tag is set, so the tab-dependent
	 * paths find a null tag.
	 */
	public ChaynsWebView(final Context context)
	{
		super(context);

		init();
	}

	public ChaynsWebView(final Context context,
			final AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	public ChaynsWebView(final Context context,
			final AttributeSet attrs,
			final int defStyle)
	{
		super(context, attrs, defStyle);

		init();
	}

	public ChaynsWebView(final Context context,
			final AttributeSet attrs,
			final int defStyle,
			boolean privateBrowsing)
	{
		super(context, attrs, defStyle, privateBrowsing);
		init();
	}

	public ChaynsWebView(final Context context,
			final AttributeSet attrs,
			int defStyleAttr,
			int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * @param _progressBar can be <b>null</b>
	 */
	public ChaynsWebView(final Context context,
			final View viewTouchInterceptor,
			final ProgressBar _progressBar,
			final FloatingActionButton fab,
			final ICallback _pullToRefreshCallback,
			final Tab tab,
			final IChaynsWebView.CallBridge callBridge)
	{
		// The tag is set before init because init reads getTag() and passes the Tab to
		// ChaynsCallsImpl; setting it afterwards would give that object a null tab.
		super(context);
		this.setTag(tab);
		this.m_pullToRefreshCallback = _pullToRefreshCallback;
		this.init(viewTouchInterceptor, _progressBar,fab,callBridge);

	}

	/**
	 * Creates one factory per native feature, and each one except the beacon factory is bound to
	 * chaynsWebView; the resulting list is handed to ChaynsCalls in init.
	 */
	private ArrayList<Object> initFactories()
	{
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(new ChaynsAudioFactory(this.chaynsWebView));
		list.add(new ChaynsBeaconFactory());
		list.add(new ChaynsBluetoothFactory(this.chaynsWebView));
		list.add(new ChaynsDataFactory(this.chaynsWebView));
		list.add(new ChaynsDialogFactory(this.chaynsWebView));
		list.add(new ChaynsLoginFactory(this.chaynsWebView));
		list.add(new ChaynsNetworkFactory(this.chaynsWebView));
		list.add(new ChaynsNFCFactory(this.chaynsWebView));
		list.add(new ChaynsQRCodeFactory(this.chaynsWebView));
		list.add(new ChaynsTappFactory(this.chaynsWebView));
		list.add(new ChaynsUIActionFactory(this.chaynsWebView));
		// This factory is marked as serving the main web view, as opposed to other web view types
		// it supports.
		list.add(new ChaynsUIFactory(this.chaynsWebView, ChaynsUIFactory.WebviewType.MAIN_WEBVIEW));
		list.add(new ChaynsGeoLocationFactory(this.chaynsWebView));
		list.add(new ChaynsFTLFactory(this.chaynsWebView));
		list.add(new ChaynsSumupPaymentFactory(this.chaynsWebView));
		list.add(new ChaynsFlicFactory(this.chaynsWebView));
		list.add(new ChaynsPaymentFactory(this.chaynsWebView));
		list.add(new ChaynsBatteryFactory(this.chaynsWebView));
		list.add(new ChaynsDeviceFactory(this.chaynsWebView));
		list.add(new ChaynsBarforceFactory(this.chaynsWebView));
		list.add(new ChaynsSpotifyFactory(this.chaynsWebView));
		list.add(new ChaynsCameraRecorderFactory(this.chaynsWebView));

		System.out.println("flavor: standard");
		list.add(new ChaynsOtaFactory(this.chaynsWebView));

		return list;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void init()
	{
		init(null, null, null, null);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void init(final View viewTouchInterceptor, final ProgressBar _progressBar, FloatingActionButton fab, IChaynsWebView.CallBridge callBridge)
	{
		// The context must be an Activity, because it is cast here and again when the
		// WebViewClient is created; any other context makes the cast throw.
		this.chaynsWebView = new ChaynsCallsImpl(this, (Activity)this.getContext(), (Tab)getTag(), fab, callBridge);

		mChaynsCalls = new ChaynsCalls(initFactories());
		mGeneralCallsInterface = new GeneralCallsInterface(mChaynsCalls, chaynsWebView);
		mPaymentCallsInterface = new PaymentCallsInterface(mChaynsCalls, chaynsWebView);

		// Starts delivery of the @Subscribe handlers below; onResume registers again, and onPause
		// unregisters inside try/catch.
		EventBus.getInstance().register(this);

		this.chaynsWebView.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

		// This anonymous subclass replaces ChaynsWebChromeClient.onProgressChanged, so the window
		// progress feature in the base class is not used for this view. Below 100 it shows and
		// advances the optional bar. At 100 it hides the bar, runs the pull-to-refresh callback
		// and sets the cache mode back to LOAD_DEFAULT, which undoes the LOAD_NO_CACHE that
		// checkReload sets before a forced reload.
		this.m_webChromeClient = new ChaynsWebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view,final int newProgress)
			{
				if (newProgress < 100)
				{
					if(_progressBar!=null){
						_progressBar.setVisibility(View.VISIBLE);
						_progressBar.setProgress(newProgress);
					}
				}
				else
				{
					if(_progressBar!=null){
						_progressBar.setVisibility(View.GONE);
					}
					if(m_pullToRefreshCallback!=null)
						m_pullToRefreshCallback.callback();

					getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				}
			}
		};
		this.setWebChromeClient(this.m_webChromeClient);

		// Makes the resizer object reachable from page scripts as window.WebViewResizer.
		this.addJavascriptInterface(new ChaynsWebViewClient.WebViewResizer(this.getContext(), this), "WebViewResizer");

		// Turns on software rendering, but only on API 21 devices whose model name contains
		// "nexus" in any letter case.
		if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
				&& (Build.MODEL.toLowerCase().contains("nexus")))
			super.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

		final WebSettings settings =  super.getSettings();
		// The default agent string is captured before any change, so the app suffix is added once
		// to the platform value.
		final String defaultUserAgentString = settings.getUserAgentString();

		PackageManager pManager = getContext().getPackageManager();
		try {
			this.m_version = pManager.getPackageInfo("com.google.android.webview", 0).versionCode;
		}
		catch (Exception  e){
			e.printStackTrace();
		}

		final String site_ids = SlitteApp.getAppContext().getString(R.string.site_id1)+"-"+SlitteApp.getAppContext().getString(R.string.site_id2);
		final int locationid = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
		final String appVersion = String.valueOf(com.Renrivo.android.helpers.StaticMethods.getVersionCode(SlitteApp.getAppContext()));
		// Builds the user agent from the default string plus the app version code, the location id
		// and both site ids joined by "-". For example, version 1234, location 5 and site ids a
		// and b give "<default> chayns/1234 (App; 5; a-b)".
		final String addString = defaultUserAgentString + " chayns/"+appVersion+" "+"(App; "+locationid+"; "+site_ids+")";

	    settings.setUserAgentString(addString);
		settings.setBuiltInZoomControls(true);
		// Keeps pinch zoom but hides the on-screen zoom buttons; the call exists only from API 11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			settings.setDisplayZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			settings.setMediaPlaybackRequiresUserGesture(false);
		}

		// Where a setting is applied twice in this method, the later call is the one in effect:
		// plugins end up ON_DEMAND, the app cache ends up enabled and the cache mode ends up
		// LOAD_DEFAULT.
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		// Needed so that window.open and target=_blank links reach onCreateWindow in
		// ChaynsWebChromeClient.
		settings.setSupportMultipleWindows(true);


		// On API 21 and later this lets HTTPS pages load some HTTP subresources under the
		// platform's compatibility rules.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);


		settings.setAppCacheEnabled(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE  );

		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(getContext().getFilesDir().getPath()+ "/data/" + getContext().getPackageName() + "/databases/");

		settings.setDomStorageEnabled(true);

		// App cache limit of 8 MiB, that is 8 × 1024 × 1024 = 8,388,608 bytes.
		settings.setAppCacheMaxSize(1024*1024*8);
		settings.setAppCachePath(SlitteApp.getAppContext ().getCacheDir().getAbsolutePath());
		settings.setDatabasePath(getContext().getFilesDir().getPath()+ "/data/" + getContext().getPackageName() + "/databases/");

		settings.setDatabaseEnabled(true);

		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT  );
		// With false, only the in-memory cache is cleared and the disk cache files are kept.
		super.clearCache(false);
		super.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// The touch interceptor passed here is null for every constructor except the tab
		// constructor.
		super.setWebViewClient(new ChaynsWebViewClient((Activity)this.getContext(),this,viewTouchInterceptor));
	}

	/**
	 * Registers with both the main bus and the notification bus again after the matching
	 * unregistration in onPause, then reapplies the header padding to the current page.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		EventBus.getInstance().register(this);
		EventBus.getNotificationInstance().register(this);

		injectHeader();
	}

	/**
	 * Adds top padding equal to the action bar height to the page body, but only when the tag is a
	 * Tab that asks for it and the last URL did not request full height. The script goes through
	 * loadUrl's javascript: branch, so it is not rewritten.
	 */
	public void injectHeader()
	{
		Tab tab=null;
		if(this.getTag()!=null&&this.getTag() instanceof Tab){
			tab=(Tab)this.getTag();
		}

		if (tab!=null&&tab.isInjectHeader()&&!isFullHeight()){
			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append("(function() { ");
			sb.append("document.body.style.cssText += 'padding-top:"+ ActionBarManager.getActionBarHeightForWebView() +"px !important';");
			sb.append("})()");
			this.loadUrl(sb.toString());
		}
	}

	/**
	 * Stops the FTL game, leaves both buses and closes any fullscreen video. Unregistration errors
	 * are caught and printed, so pausing a view that is not registered does not fail.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		this.chaynsWebView.enabledFTLGame(false);

		try{
			EventBus.getInstance().unregister(this);
		} catch (Exception e){
			e.printStackTrace();
		}

		try{
			EventBus.getNotificationInstance().unregister(this);
		} catch (Exception e){
			e.printStackTrace();
		}

		if(this.m_webChromeClient != null && this.m_webChromeClient.isCustomViewActive())
		{
			this.m_webChromeClient.onHideCustomView();
		}
	}

	public IChaynsWebView getChaynsCalls()
	{
		return this.chaynsWebView;
	}

	/**
	 * Closes fullscreen HTML5 video, the same way the end of onPause does.
	 */
	public void stopHTML5Video()
	{
		if (this.m_webChromeClient!=null&&this.m_webChromeClient.isCustomViewActive())
		{
			this.m_webChromeClient.onHideCustomView();
		}
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		super.setWebViewClient(client);
	}

	/**
	 * JavaScript that goBack runs instead of navigating; initURLTabBackEvent sets it, and an empty
	 * string means none is set.
	 */
	private String m_strBackJSMethodeName="";

	private ChaynsWebChromeClient m_webChromeClient;
	/**
	 * True when the most recent non-javascript URL passed to loadUrl contained ##documentready##,
	 * ignoring case.
	 */
	private boolean m_documentReadySend;

	/**
	 * Sends every plain load through the two-argument version with a no-op callback, so all loads
	 * get the same URL rewriting.
	 */
	@Override
	public void loadUrl(String url)
	{
		loadUrl(url,new ICallback() {
			@Override
			public void callback() {

			}
		});
	}

	/**
	 * Rewrites and loads a URL. javascript: URLs are passed straight through. Otherwise the "##"
	 * markers are applied to this view's state, the tab's stored parameters are appended, an auth
	 * header or POST body is added, and replaceURLParams is applied. The callback runs right after
	 * the load starts, not when the page finishes. It is skipped for a null URL and for the
	 * connect branch when the user is not logged in.
	 */
	public void loadUrl(String url,final ICallback callback)
	{
		Tab tab=null;
		if (this.getTag()!=null&&this.getTag() instanceof Tab)
		{
			tab=(Tab)this.getTag();
		}

		Logger.enter();

		if(url!=null&&url.toLowerCase().startsWith("javascript:"))
		{
			super.loadUrl(url);
			if(callback!=null)
				callback.callback();
			return;
		}

		// Any URL containing ".pdf" in any letter case is wrapped in an embedded document viewer
		// URL, with the original URL appended unchanged.
		if(url!=null&&url.toLowerCase().contains(".pdf"))
			url="http://docs.google.com/gview?embedded=true&url="+url;
		if(url==null)
			return;

		// Splits the URL on "##" to find markers. For example, "page##onActivate=myFn(a)##" gives
		// the segments "page" and "onActivate=myFn(a)".
		final String[] urls=url.split("##");
		if(urls!=null)
		{
			for (int i=0; i<urls.length; i++)
			{
				if(urls[i].toLowerCase().contains("captionbutton="))
				{
					initURLTabCaptionButton(urls[i]);
				} else if(urls[i].toLowerCase().contains("onactivate=")) {
					// the JS function name is the value without its argument list
					String[] switchCaseString = urls[i].split("=");
					if (switchCaseString.length >= 2) {
						// Takes the text after the first "=" and cuts it at the first "(". For
						// "onActivate=myFn(a)" this gives "myFn", and each visibility change then
						// runs javascript:myFn("<result>"). The marker is matched in lower case,
						// but the function name keeps its original case.
						final String fCallback = switchCaseString[1] == null ? switchCaseString[1] : switchCaseString[1].contains("(") ? switchCaseString[1].substring(0, switchCaseString[1].indexOf("(")) : switchCaseString[1];
						chaynsWebView.setCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED, new IValueCallback<String>() {
							@Override
							public void callback(final String result) {
								loadUrl("javascript:" + fCallback + "(\"" + result + "\")");
							}
						});
					}
				}
			}
		}

		// Both flags are recalculated on every non-javascript load, so they describe the latest
		// page. For example, "page?fullheight=1" turns header injection off.
		this.m_documentReadySend = url.toLowerCase().contains("##documentready##");
	    this.m_fullHeight = url.toLowerCase().contains("fullheight=1");
		// Turns NFC listening on through the bus, but only when the URL has the ##usenfc## marker
		// and the device supports NFC.
		if (url.toLowerCase().contains("##usenfc##") && com.Renrivo.android.helpers.StaticMethods.isNFCCompatible(SlitteApp.getAppContext())){
			chaynsWebView.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EventBus.getInstance().post(new OnNFCEvent(true));
				}
			});
		}

		Map<String, String> urlHeader = new HashMap<>();
		if(tab!=null)
		{
			// Stored parameters for the tab are appended with "&" if the URL already has "?", and
			// with "?" otherwise. For example, "a/b?x=1" with "y=2" gives "a/b?x=1&y=2".
			String requestParams = SlitteApp.getTappURLParam(tab.getTappID());
			if(requestParams!=null){
				if (url.contains("?"))
					url += "&" + requestParams;
				else
					url += "?" + requestParams;
			}
		}

		// The bearer header is sent only when the tab asks for it, its URL is HTTPS and a web
		// token exists.
		if(tab!=null&&tab.isSendAuthenticationHeader()&&tab.isURLHTTPS()&&LoginManager.getInstance().getWebToken() != null)
			urlHeader.put("Authorization", "Bearer "+LoginManager.getInstance().getWebToken());

		boolean isPostURL = false;
		// POST mode has the same preconditions. The body is a single form field carrying the web
		// token, and postUrl cannot carry the header map, so the Authorization header is not sent
		// in this mode.
		if(tab!=null&&tab.isLoadPostURL()&&tab.isURLHTTPS()&&LoginManager.getInstance().getWebToken() != null)
			isPostURL = true;

		byte[] postData = null;
		if(isPostURL)
			postData = ("TobitAccessToken="+LoginManager.getInstance().getWebToken()).getBytes();

		// With a connect marker and no logged-in user, the login flow starts and the URL is loaded
		// without replaceURLParams. The callback is not run in that case, so any tapp parameters
		// removed by checkReload or reload remain stored.
		if (url.toLowerCase().contains("##facebookconnect##") || url.toLowerCase().contains("##facebook-tobitcardlink##"))
		{
			final String tmpUrl = url;
			if (!LoginManager.getInstance().isFBLoggedIn())
			{
				LoginManager.getInstance().login(this.chaynsWebView.getActivity(),true);
				if(isPostURL)
					super.postUrl(tmpUrl,postData);
				else
					super.loadUrl(tmpUrl,urlHeader);
			}
			else
			{
				if(isPostURL)
					super.postUrl(SlitteURLHelper.replaceURLParams(tmpUrl), postData);
				else
					super.loadUrl(SlitteURLHelper.replaceURLParams(tmpUrl), urlHeader);
				if(callback!=null)
					callback.callback();

			}
		}
		else
		{
			if(isPostURL)
				super.postUrl(SlitteURLHelper.replaceURLParams(url), postData);
			else
				super.loadUrl(SlitteURLHelper.replaceURLParams(url), urlHeader);

			if(callback!=null)
				callback.callback();
		}
	}



	/**** The Cache was successfully loaded. ****/
	public void onLoadFromCacheComplete(OnLoadFromCacheCompleteEvent _event)
	{
		if (_event.getWebView() != null
				&& com.Renrivo.android.helpers.StaticMethods.hasNetworkConnection(this.getContext()))
		{
			_event.getWebView().loadUrl(_event.getURL());
		}
	}

	/**
	 * Entscheidet an welchen Parametern die CaptionButtons initialisiert werden
	 * 
	 * @param url
	 *        Url vom Tab
	 */
	public void initURLTabCaptionButton(final String url)
	{
		Logger.enter();

		if ((this == null) || (url == null))
			return;

		// Splitten in Befehl und Parameter
		final String[] split = url.split("=");
		if ((split != null) && (split.length == 1))
		{
			if (url.toLowerCase().contains("slitte://showcaptionbutton"))
				EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(null, (Tab)getTag(), true));
			else if (url.toLowerCase().contains("slitte://hidecaptionbutton"))
				EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(null, (Tab)getTag(), false));
		}
		else if ((split != null) && (split.length >= 2))
		{
			final String[] split2 = split[1].split(",");
			if ((split2 != null) && (split2.length >= 2))
			{
				String buttonText=split2[0].replace("\"", "").trim();
				final String methodName=split2[1].trim();
				try
				{
					// URLDecoder turns "+" into a space and decodes %XX sequences; UTF-8 is always
					// supported, so the catch only satisfies the checked exception.
					buttonText=URLDecoder.decode(buttonText,"UTF-8");
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					Logger.e(e.getMessage());
				}

				ActionBarWebButtonManager.WebButtonDataHolder data = ActionBarWebButtonManager.getInstance().
						new WebButtonDataHolder();
				data.strButtonText = buttonText;
				data.strMethodeName = methodName;
				data.webView = this;
				EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(data, (Tab)getTag(), true));
			}
		}
	}

	/**
	 * Returns true whenever goBack has something to do: a JS back method, a registered BACK_BUTTON
	 * callback, WebView history or an open fullscreen view. This lets host back handling send the
	 * press to goBack instead of closing the screen.
	 */
	@Override public boolean canGoBack()
	{
		if((!TextUtils.isEmpty(this.m_strBackJSMethodeName))
				|| this.chaynsWebView.hasCallback(ChaynsWebViewCallback.BACK_BUTTON)
				|| super.canGoBack()) {
			return true;
		} else if(this.m_webChromeClient != null && this.m_webChromeClient.isCustomViewActive()) {
			return true;
		}

		return super.canGoBack();
	}

	/**** Used to handle a WebView Back event. ****/
	@Override public void goBack()
	{
		Logger.enter();
		if(this.m_webChromeClient != null && this.m_webChromeClient.isCustomViewActive())
		{
			this.m_webChromeClient.onHideCustomView();
		}
		else if(!TextUtils.isEmpty(this.m_strBackJSMethodeName))
		{
			super.loadUrl("javascript:" + this.m_strBackJSMethodeName);
		}
		else if(this.chaynsWebView.hasCallback(ChaynsWebViewCallback.BACK_BUTTON))
		{
			this.chaynsWebView.getCallback(ChaynsWebViewCallback.BACK_BUTTON).callback(null);
		}
		else if(super.canGoBack()) {
			super.goBack();
		}
	}

	/**
	 * If the page registered REFRESH_REQUESTED, the page handles the refresh itself. Otherwise the
	 * watchdog is cleared, caching is turned off for this load (the init chrome client restores
	 * LOAD_DEFAULT at 100 percent), and the tab URL is reloaded. The tab's stored parameters are
	 * dropped once the load starts, so they go with this request only. The tag is expected to be a
	 * Tab.
	 */
	public void checkReload()

	{
		if(chaynsWebView.hasCallback(ChaynsWebViewCallback.REFRESH_REQUESTED))
		{
			chaynsWebView.getCallback(ChaynsWebViewCallback.REFRESH_REQUESTED).callback(null);
		} else {
			final Tab tabTag =(Tab)this.getTag();
			getChaynsCalls().setWatchDog(null);
			getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			loadUrl(tabTag.getUrl(),new ICallback() {
				@Override
				public void callback() {
					if(tabTag!=null)
						SlitteApp.removeTappURLParam(tabTag.getTappID());
				}
			});
		}
	}

	public void checkAdminReload()

	{
		if(chaynsWebView.hasCallback(ChaynsWebViewCallback.ADMIN_SWITCH))
		{
			// The page callback receives 1 in admin mode and 0 in any other user mode.
			chaynsWebView.getCallback(ChaynsWebViewCallback.ADMIN_SWITCH).callback(SlitteActivity.getInstance().getUserMode() == Globals.eUserModes.Admin ? 1 : 0);
		} else {
			// The fallback reloads the same way checkReload does, but leaves the cache mode
			// unchanged.
			final Tab tabTag =(Tab)this.getTag();
			getChaynsCalls().setWatchDog(null);
			loadUrl(tabTag.getUrl(),new ICallback() {
				@Override
				public void callback() {
					if(tabTag!=null)
						SlitteApp.removeTappURLParam(tabTag.getTappID());
				}
			});
		}
	}

	private boolean m_isRestoredState;
	private OnScrollWebViewCallback       m_onScrollCallback;
	/**
	 * Name of a page JS function that receives Bluetooth results when no matching registered
	 * callback exists; null means none is set.
	 */
	private String m_strBluetoothCallback;

	/**
	 * Returns the page bridge to a clean state. An ongoing watchdog keeps its callback: the
	 * callback is read, all callbacks are removed, and then it is registered again. Otherwise the
	 * watchdog options are cleared. Screen-on, NFC, Bluetooth scan and the FTL game are turned
	 * off, and overscroll and background go back to their defaults.
	 */
	public void reset()
	{
		boolean isWDomRunning = (chaynsWebView.getWatchDogOptions()!=null&&chaynsWebView.getWatchDogOptions().isOngoing()&&chaynsWebView.hasCallback(ChaynsWebViewCallback.WATCHDOG));
		IValueCallback callback=null;
		if (isWDomRunning)
			callback = chaynsWebView.getCallback(ChaynsWebViewCallback.WATCHDOG);
		else
			chaynsWebView.setWatchDog(null);
		chaynsWebView.removeCallbacks();
		if(callback!=null)
			chaynsWebView.setCallback(ChaynsWebViewCallback.WATCHDOG, callback);
		this.setKeepScreenOn(false);
		EventBus.getInstance().post(new OnNFCEvent(false));
		// The saved orientation is restored only when it is not -2, and it is reset to -2
		// afterwards, so a second reset does not restore it again.
		if (this.chaynsWebView.getActivity() != null && SlitteApp.getCurrentScreenOrientation() != -2){
			this.chaynsWebView.getActivity().setRequestedOrientation(SlitteApp.getCurrentScreenOrientation());
			SlitteApp.setCurrentScreenOrientation(-2);
		}
		this.chaynsWebView.enableBluetoothScan(false);
		this.chaynsWebView.enabledFTLGame(false);

		this.chaynsWebView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

		this.chaynsWebView.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

	}

	/**
	 * Entscheidet anhand der Parameter, ob eine JS-Methode fuer den Back-Button gesetzt wird
	 * 
	 * @param url
	 *        Url vom Tab
	 */
	public void initURLTabBackEvent(final String url)
	{
		Logger.enter();
		if ((this == null) || (url == null))
			return;
		// Splitten in Befehl und Parameter
		final String[] split = url.split(",");
		if ((split != null) && (split.length == 1))
		{
			if (url.toLowerCase().contains("slitte://hidebackbutton"))
				this.m_strBackJSMethodeName = "";
		}
		else if ((split != null) && (split.length >= 2))
		{
			if (url.toLowerCase().contains("slitte://showbackbutton"))
				this.m_strBackJSMethodeName = split[1].trim();
		}
	}
	public void setClearHistory(boolean clearHistory){
		this.m_clearHistory=clearHistory;
	}
	public boolean isClearHistory(){
		return m_clearHistory;
	}

	/**
	 * When true, the next successful login runs the page's facebookLogin function once and then
	 * clears this flag.
	 */
	private boolean m_bHasInitiateFacebookConnect;
	public void setHasInitiateFacebookConnect(boolean b)
	{
		this.m_bHasInitiateFacebookConnect = b;
	}

	private boolean m_fullHeight;
	public void setFullHeight(boolean fullHeight)
	{
		this.m_fullHeight = fullHeight;
	}
	public boolean isFullHeight() {
		return this.m_fullHeight;
	}



	/**
	 * Stores the query unchanged for this tab; onRequestPermissionsChangedEvent reloads the tab
	 * when such parameters are stored.
	 */
	public void setRequestPermissionURLParams(String query) {
		Tab tab =(Tab)this.getTag();
		if(tab!=null){
			SlitteApp.addTappURLParam(tab.getTappID(),query);
		}
	}

	public void setBluetoothCallbackFunction(final String strCallbackFunction)
	{
		setBluetoothCallbackFunction(strCallbackFunction, false);
	}

	/**
	 * Stores the JS callback name. Unless scanning is suppressed, a null name stops the Bluetooth
	 * scan and any other value starts it.
	 */
	public void setBluetoothCallbackFunction(final String strCallbackFunction,
			final boolean bSuppressAutomaticScan)
	{
		this.m_strBluetoothCallback = strCallbackFunction;
		if(!bSuppressAutomaticScan) {
			if(this.m_strBluetoothCallback == null)
				BluetoothManagerOld.getInstance().stopScan();
			else
				BluetoothManagerOld.getInstance().startScan();
		}
	}

	/**
	 * Empfaengt Signale vom Netzwerk
	 * 
	 * @param _event
	 *        NetworkChangeEvent
	 */
	@Subscribe
	public void onNetworkChangeEvent(OnNetworkChangeEvent _event)
	{
		if(_event != null)
		{
			if(_event.getResponse() != null && _event.getResponse().isConnected())
			{
				final Tab tabTag = (Tab)this.getTag();
				if ((tabTag != null) && !tabTag.isUrlLoaded())
				{
					this.loadUrl(tabTag.getUrl());
				}
			}
			if(this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NETWORK_LISTENER))
			{
				this.chaynsWebView.getCallback(ChaynsWebViewCallback.NETWORK_LISTENER).callback(_event.getResponse());
			}
		}
	}

	/**
	 * Event wenn Berechtigungen erteilt worden sind
	 * 
	 * @param _event
	 *        OnRequestPermissionsChangedEvent
	 */
	@Subscribe
	public void onRequestPermissionsChangedEvent(final OnRequestPermissionsChangedEvent _event)
	{
		Logger.enter();
		if (this.chaynsWebView.getActivity() != null)
		{
			this.chaynsWebView.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					final Tab tabTag=(Tab)getTag();
					if(tabTag!=null){
						if(SlitteApp.getTappURLParam(tabTag.getTappID())!=null){
							clearHistory();
							loadUrl(tabTag.getUrl(), new ICallback() {
								@Override
								public void callback() {

								}
							});
						}

						if (chaynsWebView.hasCallback(ChaynsWebViewCallback.REQUEST_PERMISSION)){
							chaynsWebView.getCallback(ChaynsWebViewCallback.REQUEST_PERMISSION).callback(_event.isSuccess());
							chaynsWebView.removeCallback(ChaynsWebViewCallback.REQUEST_PERMISSION);
						}
					}
				}
			});
		}
	}

	/**
	 * Event wenn User ausgeloggt wurde
	 * 
	 * @param _event
	 *        ACCESS_TOKEN_CHANGE und die Webviews werden neu geladen.
	 */
	@Subscribe
	public void onLoggedOutEvent(OnLoggedOutEvent _event)
	{
		if (this.chaynsWebView.getActivity() != null)
		{
			this.chaynsWebView.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					ChaynsWebView.this.chaynsWebView.checkAccessTokenChange();
				}
			});
		}

	}

	/**
	 * Event wenn User angemeldet wurde, der Callback muss auf jeden Fall ausgeführt
	 * werden um den Callback aus dem URLTab abzufeuern.
	 * 
	 * @param _event
	 *        Callback wenn nicht leer ist wird der Callback ausgeführt
	 */
	@Subscribe
	public void onLoggedInEvent(OnLoggedInEvent _event)
	{
		if (this.chaynsWebView.getCallback(ChaynsWebViewCallback.LOGIN) != null)
		{
			this.chaynsWebView.getCallback(ChaynsWebViewCallback.LOGIN).callback(_event.isSuccess());
			this.chaynsWebView.removeCallback(ChaynsWebViewCallback.LOGIN);
		}
		if (_event.isSuccess())
		{
			if (this.chaynsWebView.getActivity() != null)
			{
				this.chaynsWebView.getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						final Tab tabTag=(Tab)ChaynsWebView.this.getTag();
						if(tabTag!=null){
							if(SlitteApp.getTappURLParam(tabTag.getTappID())!=null){
								loadUrl(tabTag.getUrl(), new ICallback() {
									@Override
									public void callback() {

									}
								});
							}
							else{
								chaynsWebView.checkAccessTokenChange();
							}
						}
					}
				});
			}
			if (this.m_bHasInitiateFacebookConnect)
			{
				if (this.chaynsWebView.getActivity() != null)
				{
					this.chaynsWebView.getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Builds one quoted argument list. For fbID "123" and name Ann "A"
							// O'B, the page receives the single string "123","Ann "A" O'B","0",
							// because the escaped quotes are resolved inside the single-quoted JS
							// literal.
							String params = "";
							final String fbID = LoginManager.getInstance().getFBID();
							params += "\"" + (fbID != null ? fbID : "") + "\"";
							String name = LoginManager.getInstance().getName();
							name = name.replace("\"", "\\\"").replace("'", "\\'");
							name = name.trim();
							params += ",\"" + name + "\"";
							params += ",\"0\"";

							ChaynsWebView.this.loadUrl("javascript:facebookLogin('" + params + "')");
							ChaynsWebView.this.m_bHasInitiateFacebookConnect = false;
						}
					});
				}
			}
		}
	}

	/**
	 * Event wenn ein Bluetooth Gerät gefunden wurde.
	 * 
	 * @param _event
	 *        Das gefundene Gerät.
	 */
	@Subscribe
	public void onBluetoothDeviceFoundEvent(final OnBluetoothDeviceFoundEvent _event)
	{
		if (this.chaynsWebView.getActivity() != null)
		{
			if ((this.m_strBluetoothCallback != null)
					|| (this.chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH)))
			{
				this.chaynsWebView.getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if(ChaynsWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH))
							ChaynsWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.BLUETOOTH).callback(_event.getDevice());
						else
							loadUrl("javascript:" + m_strBluetoothCallback + "(" + _event.getDevice().toJSON() + ")");
					}
				});
			}
		}
	}

	/**
	 * Event wenn der Bluetooth Do Befehl durchgeführt wurde, somit auch die Daten aus dem Bluetooth
	 * Gerät gelesen wurden.
	 * 
	 * @param _event
	 *        Einkommende Daten des Bluetooth Geräts.
	 */
	@Subscribe
	public void onBluetoothDeviceReadDataEvent(final OnBluetoothDeviceReadDataEvent _event)
	{
		if (this.chaynsWebView.getActivity() != null)
		{
			if ((this.m_strBluetoothCallback != null)
					|| this.chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT))
			{
				this.chaynsWebView.getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Logger.e("Bluetooth Data: " + _event.getData());
						if(ChaynsWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT))
							ChaynsWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT).callback(_event.getData());
						else
							loadUrl("javascript:" + m_strBluetoothCallback + "('" + _event.getData() + "')");
					}
				});
			}
		}
	}

	/**
	 * Event wenn Fehlermeldung der verschiedenen Bluetooth Befehle behandelt wurden.
	 * 
	 * @param _event
	 *        Fehlermeldungs Code
	 */
	@Subscribe
	public void onBluetoothErrorEvent(OnBluetoothErrorEvent _event)
	{
		if (this.chaynsWebView.getActivity() != null)
		{
			if ((this.m_strBluetoothCallback != null)
					|| this.chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT)
					|| this.chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH)
					|| this.chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE))
			{
				final OnBluetoothErrorEvent event = _event;
				this.chaynsWebView.getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if(ChaynsWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT))
						{
							ChaynsWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT).callback(event.getError());
							ChaynsWebView.this.chaynsWebView.removeCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT);
						}
						else if(ChaynsWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH))
						{
							ChaynsWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.BLUETOOTH).callback(event.getError());
							ChaynsWebView.this.chaynsWebView.removeCallback(ChaynsWebViewCallback.BLUETOOTH);
                        }
                        else if (ChaynsWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE))
                        {
							ChaynsWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE).callback(event.getError());
							ChaynsWebView.this.chaynsWebView.removeCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE);
                        }
                        else
                        {
							loadUrl("javascript:" + m_strBluetoothCallback + "('" + event.getError() + "')");
							m_strBluetoothCallback = null;
                        }
					}
				});
			}
		}
	}


	/**
	 * On Bluetooth Activation Callback fired from bluetooth manager
	 * @param bluetoothEnabledCallback
	 */
	@Subscribe
	public void onBluetoothEnabledCallback(OnBluetoothEnabledCallback bluetoothEnabledCallback)
	{
		if (this.chaynsWebView.getActivity() != null)
		{
			if(this.chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED))
			{
				final boolean enabled = BluetoothManagerOld.getInstance().isBluetoothEnabled();
				this.chaynsWebView.getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (ChaynsWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED)) {
							ChaynsWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED).callback(
									enabled);
							ChaynsWebView.this.chaynsWebView.removeCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED);
						}
					}
				});
			}
		}
	}

	/**
	 * Checks the access token again only when the tag is a Tab with a URL and no picture choice is
	 * in progress; onChoosePictureEvent clears that flag.
	 */
	public void facebookReload()
	{
		Logger.enter();
		final Tab args = (Tab)this.getTag();

		if (args == null)
		{
			Log.e("reload: ", "Args waren null!");
			return;
		}
		if(TextUtils.isEmpty(args.getUrl()))
		{
			Log.i("reload: ", "Kein URLTab");
			return;
		}

		if(!this.chaynsWebView.isChoosePicture())
		{
			this.chaynsWebView.checkAccessTokenChange();
		}
	}

	/**
	 * Set by setForceReloadOnNextLoad; reload uses it to skip the no-refresh check and clears it
	 * after a reload goes ahead.
	 */
	private boolean m_bForceReload;
	public void setForceReloadOnNextLoad(boolean b)
	{
		Logger.enter();
		this.m_bForceReload = b;
	}

	/**** Reloads the Tab. ****/
	@Override
	public void reload()
	{
		Logger.enter();
		Tab args=null;
		if(this.getTag()!=null){
			args =(Tab)this.getTag();
		}

		if (args == null)
		{
			Log.e("reload: ", "Args waren null!");
			return;
		}
		if(TextUtils.isEmpty(args.getUrl()))
		{
			Log.i("reload: ", "Kein URLTab");
			return;
		}
		if((args!=null)&&args.isUrlLoaded()&&SlitteApp.getTappCallbacks(args.getTappID())!=null){
			this.loadUrl("javascript:"+SlitteApp.getTappCallbacks(args.getTappID()));
			SlitteApp.removeTappCallbacks(args.getTappID());
			return;
		}

		if(!this.chaynsWebView.checkAccessTokenChange() && (this.chaynsWebView.getCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE)==null || this.m_bForceReload))
		{
			if (!this.m_bForceReload)
			{
				// Inside this branch the force flag is false, so the ternary reduces to "URL lacks
				// ##refresh##". On API 11 and later, a loaded tab is skipped unless its URL
				// contains ##refresh## and not ##norefresh##. For example, "page##refresh##"
				// reloads and "page" returns here.
				if(	Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
						&& args.isUrlLoaded()
						&&
						(
								args.getUrl().toLowerCase().contains("##norefresh##")
								||
								(
										this.m_bForceReload ?
												false :
													!args.getUrl().toLowerCase().contains("##refresh##")
								)
								)
						)
				{
					Log.i("reload", "");
					return;
				}
			}

			this.m_bForceReload = false;

			setClearHistory(true);
			if (args != null)

			{

				final Tab finalTabTag =args;
				// The stored tapp parameters are removed once the load starts, so they are sent
				// with this reload only.
				loadUrl(args.getUrl(), new ICallback() {
					@Override
					public void callback() {
						SlitteApp.removeTappURLParam(finalTabTag.getTappID());
					}
				});
	}
		}
	}

	/**
	 * Stores additional URL parameters for the next load of the tab
	 */
	public void setAdditionalParams(String query)
	{
		Logger.enter();
		final Tab args =(Tab)this.getTag();

		if (args == null)
		{
			Log.e("setAdditionalParams", "Args waren null!");
			return;
		}
		final String url = args.getUrl();
		if(TextUtils.isEmpty(url))
		{
			Log.i("setAdditionalParams", "Kein URLTab");
			return;
		}
		if(url.contains("?")){
			if(query.startsWith("?")){
				query =query.replace("?", "&");
			}
		}
		else{
			if(!query.startsWith("?")) {
				if(query.startsWith("&"))
					query=query.substring(1);
				query="?"+query;
			}
		}

		final Tab tabTag =(Tab)this.getTag();
		if(tabTag!=null){
				SlitteApp.addTappURLParam(tabTag.getTappID(),query);
		}
	}

	/**
	 * Procard Event wenn Tag angehalten wurde
	 * 
	 * @param _event
	 *        ProCardEvent
	 */
	@Subscribe
	public void onProCard(OnProCardEvent _event)
	{
		Logger.enter();
		if (this.chaynsWebView.getActivity() != null)
		{
			this.chaynsWebView.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (ChaynsWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID) || ChaynsWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID))
					{
						if (_event == null || _event.getAccount() == null)
						{
							String rfid = "";
							if (_event != null)
							{
								final String tagID = _event.getRFID();
								rfid = tagID != null ? tagID : "";
							}
							if (ChaynsWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID))
								ChaynsWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_PERSONID).callback(rfid);
						}
						else
						{
							if (ChaynsWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID))
							{
								ChaynsWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_PERSONID).callback(_event.getAccount().getPersonId());
							}
						}
					}
					if (ChaynsWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID))
					{
						String rfid = "";
						if (_event != null)
						{
							final String tagID = _event.getRFID();
							rfid = tagID != null ? tagID : "";
						}
						if(ChaynsWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID))
							ChaynsWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_RFID).callback(rfid);
					}
				}
			});
		}
	}

	/**
	 * Choose Picture Event
	 * 
	 * @param _event
	 *        ChoosePictureEvent mit allen Daten
	 */
	@Subscribe
	public void onChoosePictureEvent(final OnChoosePictureEvent _event)
	{
		this.chaynsWebView.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (ChaynsWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.UPLOAD_IMAGE))
				{
					ChaynsWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.UPLOAD_IMAGE).callback(_event.getURL());
					ChaynsWebView.this.chaynsWebView.removeCallback(ChaynsWebViewCallback.UPLOAD_IMAGE);
				}
				ChaynsWebView.this.chaynsWebView.setIsChoosePicture(false);
			}
		});
	}

	/**
	 * FILE_CHOOSER receives the upload response once, and the upload server URL is reset together
	 * with it.
	 */
	@Subscribe
	public void onFileUploadResultEvent(final OnFileUploadResultEvent event)
	{
		if (event != null)
		{
			this.chaynsWebView.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if(ChaynsWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.FILE_CHOOSER))
					{
						ChaynsWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.FILE_CHOOSER).callback(event.getResponse());
						ChaynsWebView.this.chaynsWebView.removeCallback(ChaynsWebViewCallback.FILE_CHOOSER);
						ChaynsWebView.this.chaynsWebView.setFileUploadServerUrl(null);
					}
				}
			});
		}
	}

	/**
	 * Runs on the posting thread; NFC_RECOGNITION receives every event and stays registered. On
	 * disconnect, a pending silent-disconnect callback is stored under the tapp id for reload() to
	 * run as JS, and the pending callback is cleared. Any other event, including null, discards
	 * the tab's stored callbacks.
	 */
	@Subscribe
	public void onNFCCardRecognitionEvent(OnNFCCardRecognitionEvent event)
	{
		if(ChaynsWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION))
		{
			ChaynsWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_RECOGNITION).callback(event);
		}
		if(ChaynsWebView.this.chaynsWebView.getNFCSilentDisconnectCallback()!=null&&event!=null&&!event.isConnected()){
			if(this.getTag() instanceof Tab){
				Tab tab=null;
				tab=(Tab)this.getTag();
				if((tab!=null))
				{
					SlitteApp.addTappCallback(tab.getTappID(), ChaynsWebView.this.chaynsWebView.getNFCSilentDisconnectCallback());
					ChaynsWebView.this.chaynsWebView.setNFCSilentDisconnectCallback(null);
				}
			}

		}
		else{
			if(this.getTag() instanceof Tab){
				Tab tab=null;
				tab=(Tab)this.getTag();
				if((tab!=null))
				{
					SlitteApp.removeTappCallbacks(tab.getTappID());
				}
			}

		}
	}

	/**
	 * Receives the new horizontal and vertical scroll offsets from onScrollChanged.
	 */
	public interface OnScrollWebViewCallback
	{
		public void onScroll(int x,
				int y);
	}

	/**
	 * Posts to this view's message queue and dispatches a bubbling 'chaynsPush' CustomEvent on
	 * window. The push message is inserted unquoted, so the page evaluates it as a JavaScript
	 * expression such as a JSON object.
	 */
	@Subscribe
	public void onPushArrivedEvent(OnPushArrivedEvent event)
	{
		if(event != null)
		{
			final OnPushArrivedEvent _event = event;
			this.post(new Runnable()
			{
				@Override
				public void run()
				{
					StringBuilder sb = new StringBuilder();
					sb.append("var chaynsEventPush = new CustomEvent('chaynsPush',{bubbles: true});");
					sb.append("if (typeof chaynsEventPush != 'undefined'){");
					sb.append("chaynsEventPush.chaynsData = " + _event.getPushMessage() + ";");
					sb.append("window.dispatchEvent(chaynsEventPush);}");
					ChaynsWebView.this.loadUrl("javascript:" + sb.toString());
				}
			});
		}
	}

	/**
	 * Passes the data to a CLOSE_INTERNAL callback, which stays registered.
	 */
	@SuppressWarnings("unused")
	public void closeInternalFired(String data)
	{
		if(chaynsWebView.hasCallback(ChaynsWebViewCallback.CLOSE_INTERNAL))
		{
			chaynsWebView.getCallback(ChaynsWebViewCallback.CLOSE_INTERNAL).callback(data);
		}
	}

	@SuppressWarnings("unused")
	public void fireSpeechToTextCallback(ArrayList<String> speeches)
	{
		if(chaynsWebView.hasCallback(ChaynsWebViewCallback.SPEECH_TO_TEXT))
		{
			chaynsWebView.getCallback(ChaynsWebViewCallback.SPEECH_TO_TEXT).callback(speeches);
		}
	}

	public boolean isSendDocumentReady() {
		return this.m_documentReadySend;
	}

	/**
	 * QR_CODE receives one scan result and is then removed.
	 */
	@SuppressWarnings("unused")
	public void fireQRCodeResult(String data)
	{
		if(chaynsWebView.hasCallback(ChaynsWebViewCallback.QR_CODE))
		{
			chaynsWebView.getCallback(ChaynsWebViewCallback.QR_CODE).callback(data);
			chaynsWebView.removeCallback(ChaynsWebViewCallback.QR_CODE);
		}
	}

	/**
	 * True while either NFC identification callback is registered.
	 */
	public boolean isNFCEnabled()
	{
		return chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID) || chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID);
	}

	public boolean isNFCRecognitionOn() {
		 return chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION);
	}

	public boolean isNFCRfidCallbackOn() {
		return chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID);
	}

	public boolean isNFCPersonIDCallbackOn() {
		return chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID);
	}

	public void setIsRestoredState(boolean flag)
	{
		this.m_isRestoredState = flag;
	}

	public boolean isRestoredState()
	{
		return this.m_isRestoredState;
	}

	/**
	 * Forwards the new left and top offsets to the listener after the platform has handled the
	 * scroll.
	 */
	@Override
	protected void onScrollChanged(int l,
			int t,
			int oldl,
			int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if(this.m_onScrollCallback != null)
		{
			this.m_onScrollCallback.onScroll(l, t);
		}
	}

	public void setOnScrollListener(OnScrollWebViewCallback callback)
	{
		this.m_onScrollCallback = callback;
	}

	/**
	 * Chromium WebView Client
	 */
	public class ChaynsWebChromeClient extends WebChromeClient
	{
		/**
		 * Both fields are set together when a fullscreen view is shown; a non-null mTempCustomView
		 * means fullscreen is active.
		 */
		private WebChromeClient.CustomViewCallback mCallback;
		private View                               mTempCustomView;
		private FrameLayout                        customViewContainer;
		private View                               mVideoProgressView;

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

			final WebView popupWebView = new WebView(chaynsWebView.getActivity());
			popupWebView.setWebViewClient(new WebViewClient(){

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					Intent intent = new Intent(chaynsWebView.getActivity(), WebActivity.class);
					intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);
					intent.putExtra("INTENT_EXTRA_TITLE", SlitteApp.getAppContext().getString(R.string.location_name));
					intent.putExtra("INTENT_EXTRA_ICON", favicon);
					chaynsWebView.getActivity().startActivity(intent);
				}
			});

			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(popupWebView);
			resultMsg.sendToTarget();
			return true;
		}

		/**
		 * Passes page requests for camera or microphone access to PermissionManager on the UI
		 * thread; PermissionRequest exists only from API 21.
		 */
		@Override
		public void onPermissionRequest(final PermissionRequest request)
		{
			ChaynsWebView.this.chaynsWebView.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				@TargetApi(21)
				public void run() {
					PermissionManager.askForWebPermission(ChaynsWebView.this.chaynsWebView.getActivity(), request);
				}
			});
		}

		/**
		 * Does nothing if no fullscreen view is active. Otherwise the container is hidden and
		 * emptied, the action bar comes back, and the WebView is told the view is gone. mCallback
		 * is always set whenever mTempCustomView is non-null.
		 */
		@Override
		public void onHideCustomView()
		{
			super.onHideCustomView();
			if(this.mTempCustomView == null)
				return;
			if(this.customViewContainer != null)
			{
				this.customViewContainer.setVisibility(View.GONE);
				this.mTempCustomView.setVisibility(View.GONE);
				this.customViewContainer.removeView(this.mTempCustomView);
			}
			if(chaynsWebView.getActivity() instanceof BaseFragmentWebActivity)
			{
				if(((BaseFragmentWebActivity)chaynsWebView.getActivity()).getSupportActionBar() != null)
				{
					((BaseFragmentWebActivity)chaynsWebView.getActivity()).getSupportActionBar().show();
				}
			}
			this.mTempCustomView = null;
			this.mCallback.onCustomViewHidden();
		}

		/**
		 * Inflated on the first request and then reused for every later video.
		 */
		@Override
		public View getVideoLoadingProgressView()
		{
			if(this.mVideoProgressView == null)
			{
				this.mVideoProgressView = LayoutInflater.from(ChaynsWebView.this.getContext()).inflate(R.layout.video_loading_progress,
						null);
			}
			return this.mVideoProgressView;
		}

		@Override
		public void onReceivedTitle(WebView view,
				String title)
		{
			ChaynsWebView.this.chaynsWebView.getActivity().setTitle(title);
		}
		
		/**
		 * Not used by the instance built in init, which overrides it. FEATURE_PROGRESS expects
		 * values from 0 to 10000, so progress 45 becomes 4500.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onProgressChanged(WebView view,final  int newProgress)
		{
			ChaynsWebView.this.chaynsWebView.getActivity().getWindow().setFeatureInt(Window.FEATURE_PROGRESS,newProgress * 100);
		}
		
		/**
		 * Grants geolocation to every origin, with retain set to false so the grant is not
		 * remembered.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback)
		{
			callback.invoke(origin, true, false);
		}

		/**
		 * For error-level console messages, each registered listener whose function name appears
		 * in the message text receives the line number, column 0, the source and the message.
		 * Several listeners can match one message.
		 */
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage)
		{
			if (chaynsWebView.getErrorListener() != null)
			{
				if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR)
				{
					for (Map.Entry<String, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>> entry : chaynsWebView.getErrorListener().entrySet())
					{
						String functionName = entry.getKey();
						if (consoleMessage.message() != null && consoleMessage.message().contains(functionName))
						{
							AddErrorListenerCall.AddErrorListenerCallResponse errorEvent =
									new AddErrorListenerCall.AddErrorListenerCallResponse(consoleMessage.lineNumber(), 0, consoleMessage.sourceId(), consoleMessage.message());
							entry.getValue().callback(errorEvent);
						}
					}
				}
			}

			return super.onConsoleMessage(consoleMessage);
		}

		/**
		 * A second fullscreen request while one is active is rejected at once. The view is shown
		 * only when the activity is a BaseFragmentActivity with a video container, and the action
		 * bar is hidden in that case. Otherwise the view is released and rejected.
		 */
		@Override
		public void onShowCustomView(View view,
				CustomViewCallback callback)
		{

			super.onShowCustomView(view, callback);
			if(this.mTempCustomView != null)
			{
				callback.onCustomViewHidden();
				return;
			}


			this.mTempCustomView = view;
			Activity activity = ChaynsWebView.this.chaynsWebView.getActivity();
			if(activity instanceof BaseFragmentActivity)
			{
				this.customViewContainer = ((BaseFragmentActivity)activity).getHTML5VideoContainer();
				if(this.customViewContainer != null)
				{
					this.customViewContainer.setVisibility(View.VISIBLE);
					this.customViewContainer.addView(this.mTempCustomView);
					this.mCallback = callback;

					if(activity instanceof BaseFragmentWebActivity)
					{
						if(((BaseFragmentWebActivity)activity).getSupportActionBar() != null)
						{
							((BaseFragmentWebActivity)activity).getSupportActionBar().hide();
						}
					}
					return;
				}
			}
			this.mTempCustomView = null;
			callback.onCustomViewHidden();
		}
		
		
		@Override
		public Bitmap getDefaultVideoPoster()
		{
			return null;
		}
		
		public boolean isCustomViewActive()
		{
			return this.mTempCustomView != null;
		}

		/**
		 * Height in pixels of the whole scrollable page, not just the visible part.
		 */
		public int getContentHeight()
		{
			return ChaynsWebView.this.computeVerticalScrollRange();
		}
	}

	public void setIamKioskMode(boolean b)
	{
		this.m_IamKioskMode = b;
	}

	public boolean iamKioskMode()
	{
		return this.m_IamKioskMode;
	}

	/**
	 * Returns 0 when the WebView package version could not be read in init.
	 */
	public int getWebViewVersion()
	{
		return this.m_version;
	}

    /**
     * Starts as true and changes only through setWebViewLoading.
     */
    private boolean isLoading = true;

    public boolean isWebViewLoading() {
        return this.isLoading;
    }

	public void setWebViewLoading(boolean bool) {
        this.isLoading = bool;
    }

}
