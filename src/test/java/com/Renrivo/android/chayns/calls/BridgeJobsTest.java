package com.Renrivo.android.chayns.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.slitte.PayByAppCardActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.navigation.NormalNavigationManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;

import standin.MainScreen;
import standin.NewProcess;
import standin.StandInServer;
import standin.StandInSite;

/** Jobs a tapp asks of the app through chaynsApp.jsonCall on the main screen's tapp web view; each answers the callback it names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewProcess.App.class)
public class BridgeJobsTest {

	private Application app;
	private StandInServer server;
	private SlitteActivity main;
	private ChaynsWebView webView;

	@Before
	public void setUp() throws Exception {
		server = StandInSite.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);	// a phone with NFC
		ReflectionHelpers.setStaticField(BaseNavigationManager.class, "INSTANCE", null);	// a new app process: the main screen shows its own tapps
		ReflectionHelpers.setStaticField(NormalNavigationManager.class, "INSTANCE", null);
		main = MainScreen.launch();
		webView = MainScreen.webView();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The tapp's call (single quotes for double); returns what the web view was asked to load last. */
	private String call(ChaynsWebView web, String json) {
		((GeneralCallsInterface) shadowOf(web).getJavascriptInterface("chaynsApp")).jsonCall(json.replace('\'', '"'));
		MainScreen.idle();
		return shadowOf(web).getLastLoadedUrl();
	}

	private String call(String json) {
		return call(webView, json);
	}

	private static ChaynsWebView webViewOf(FragmentActivity screen) {
		return ((NewURLFragment) screen.getSupportFragmentManager().getFragments().get(0)).getWebView();
	}

	private static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void dialogs() {
		call("{'action':103,'value':{'callback':'onInput','dialog':{'title':'Name','buttons':[{'text':'OK','type':1}]}}}");
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) dialog.findViewById(R.id.rlChaynsDialogOptionalContent)).getChildAt(0)).setText("Anna");
		dialog.findViewById(R.id.llChaynsDialogPositive).performClick();
		MainScreen.idle();
		assertEquals("javascript:onInput({\"retVal\":{\"buttonType\":1,\"text\":\"Anna\"}})", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void ui() {
		call("{'action':117,'value':{'enabled':true,'duration':2000,'callback':'onIdle'}}");
		call("{'action':117,'value':{'enabled':false}}");
		idleFor(3000);
		assertNotEquals("javascript:onIdle({})", shadowOf(webView).getLastLoadedUrl());
		call("{'action':117,'value':{'enabled':true,'duration':2000,'delay':500,'callback':'onIdle'}}");
		idleFor(1500);
		assertNotEquals("javascript:onIdle({})", shadowOf(webView).getLastLoadedUrl());
		idleFor(1500);
		assertEquals("javascript:onIdle({})", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void captionButton() {
		call("{'action':5,'value':{'enabled':true,'name':'Save','callback':'onCaption'}}");
		captionButton("Save").performClick();
		MainScreen.idle();
		assertEquals("javascript:onCaption({})", shadowOf(webView).getLastLoadedUrl());
		BottomNavigationView bottom = main.findViewById(R.id.bottom_navigation);
		bottom.setSelectedItemId(bottom.getMenu().getItem(1).getItemId());	// another tapp is current
		MainScreen.idle();
		assertNull(captionButton("Save"));
		bottom.setSelectedItemId(bottom.getMenu().getItem(0).getItemId());
		MainScreen.idle();
		assertNotNull(captionButton("Save"));
		call("{'action':5,'value':{'enabled':false}}");
		assertNull(captionButton("Save"));
	}

	/** The view in the main screen's action bar that shows the text, or null. */
	private View captionButton(String text) {
		ArrayList<View> found = new ArrayList<>();
		main.findViewById(R.id.tbMain).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	@Test
	public void navigation() {
		String photos = app.getString(R.string.server_url) + "sites.example/tapp/photos";
		call("{'action':31,'value':{'url':'" + photos + "','title':'Photos','callback':'onClose'}}");
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(photos, opened.getStringExtra("INTENT_EXTRA_URL_EXTERN"));
		WebActivity internal = Robolectric.buildActivity(WebActivity.class, opened).setup().get();
		call(webViewOf(internal), "{'action':62,'value':{'closeParam':'done'}}");
		assertTrue(internal.isFinishing());
		shadowOf(main).receiveResult(opened, shadowOf(internal).getResultCode(), shadowOf(internal).getResultIntent());
		MainScreen.idle();
		assertEquals("javascript:onClose({\"retVal\":\"done\"})", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void advancedExternalLinkOpensTheSiteWithItsParamsOnce() {
		call("{'action':142,'value':{'siteId':'60021-08989','params':'album=7','noPushConvert':true}}");
		android.webkit.WebView site = ReflectionHelpers.getField(main, "webviewChaynsSite");
		for (int i = 0; i < 100 && shadowOf(site).getLastLoadedUrl() == null; i++) MainScreen.idle();
		assertEquals(app.getString(R.string.server_url) + "sites.example/60021-08989?album=7", shadowOf(site).getLastLoadedUrl());
	}

	@Test
	public void dataAndAppCache() {
		call("{'action':73,'value':{'key':'basket','object':'3 apples'}}");
		assertEquals("javascript:onCache({\"retVal\":{\"object\":\"3 apples\"}})", call("{'action':74,'value':{'key':'basket','callback':'onCache'}}"));
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, front);
		assertEquals("javascript:onPicture({\"retVal\":{\"picture\":\"\"}})", call("{'action':122,'value':{'facing':1,'callback':'onPicture'}}"));
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void login() throws Exception {
		call("{'action':54,'value':{'callback':'onLogin'}}");
		TobitLoginActivity login = Robolectric.buildActivity(TobitLoginActivity.class, new Intent(app, TobitLoginActivity.class).putExtra(TobitLoginActivity.INTENT_EXTRA_LOGIN_TYPE_TOBIT, "Tobit")).setup().get();
		call(webViewOf(login), "{'action':52,'value':{'tobitAccessToken':'','alias':'anna.berg','password':'secret'}}");
		String answer = "javascript:onLogin({\"retVal\":{\"loggedIn\":true}})";
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 1000 && !answer.equals(shadowOf(webView).getLastLoadedUrl()); i++) {	// one task at a time: the page reloads after a login
			if (looper.isIdle()) MainScreen.idle(); else looper.runOneTask();
		}
		assertEquals(answer, shadowOf(webView).getLastLoadedUrl());
	}

	/** The site's login page hands its token back through the app's scheme; the manifest routes it through the splash screen to the main screen. */
	@SuppressWarnings("unchecked")
	private void loginPageReturns(String token) throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("chayns-60021-08989://login?accessToken=" + token)).setPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(app.getPackageManager().resolveActivity(link, 0).activityInfo.name), link).setup().get();
		Intent next = null;
		for (int i = 0; next == null && i < 100; i++) {
			MainScreen.idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		Instrumentation android = InstrumentationRegistry.getInstrumentation();
		android.callActivityOnPause(main);
		android.callActivityOnNewIntent(main, next);
		android.callActivityOnResume(main);
	}

	@Test
	public void loginThroughTheSitesLoginPage() throws Exception {
		call("{'action':54,'value':{'callback':'onLogin'}}");	// not the in-app login screen's location: the site's login page opens
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith(app.getString(R.string.server_url) + "login.example/"));
		loginPageReturns("never-issued");
		for (int i = 0; i < 100 && LoginManager.getInstance().getLongToken() != null; i++) MainScreen.idle();
		assertFalse(LoginManager.getInstance().isLoggedIn());

		HttpURLConnection page = (HttpURLConnection) new URL(app.getString(R.string.server_url) + "auth.login-service.example/v1/token").openConnection();
		page.setDoOutput(true);	// the page logs in with alias and hashed password and holds the user's web token
		page.getOutputStream().write(("{\"alias\":\"anna.berg\",\"password\":\"" + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("Hurzsecret!".getBytes()))) + "\"}").getBytes());
		loginPageReturns(new JsonParser().parse(new InputStreamReader(page.getInputStream())).getAsJsonObject().get("token").getAsString());
		String answer = "javascript:onLogin({\"retVal\":{\"loggedIn\":true}})";
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 1000 && !answer.equals(shadowOf(webView).getLastLoadedUrl()); i++) {
			if (looper.isIdle()) MainScreen.idle(); else looper.runOneTask();
		}
		assertEquals(answer, shadowOf(webView).getLastLoadedUrl());
		assertEquals("Anna", LoginManager.getInstance().getFirstName());
		for (int i = 0; i < 100 && LoginManager.getInstance().getTobitSession().getUACGroups() == null; i++) MainScreen.idle();
		assertEquals(1, LoginManager.getInstance().getTobitSession().getUACGroups().get(0).getGroupID());
	}

	@Test
	public void payByAppCardShowsTheSignedInUsersCode() throws Exception {
		LoginManager.getInstance().openTobitSession(null, null, "anna.berg", "secret");
		for (int i = 0; i < 100 && (!LoginManager.getInstance().isLoggedIn() || AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE) == null); i++) { Thread.sleep(50); MainScreen.idle(); }
		call("{'action':61,'value':{}}");
		PayByAppCardActivity card = Robolectric.buildActivity(PayByAppCardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		for (int i = 0; i < 100 && ((ImageView) card.findViewById(R.id.ivQRCodeWidget)).getDrawable() == null; i++) { Thread.sleep(50); MainScreen.idle(); }
		assertNotNull(((ImageView) card.findViewById(R.id.ivQRCodeWidget)).getDrawable());
		assertEquals(LoginManager.getInstance().getName(), ((TextView) card.findViewById(R.id.tvQRCodeUserName)).getText().toString());
	}

	@Test
	public void nfc() {
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
		assertEquals("javascript:onNfc({\"retVal\":{\"available\":true,\"enabled\":false}})", call("{'action':118,'value':{'callback':'onNfc'}}"));
	}

	@Test
	public void qrCodes() throws Exception {
		assertTrue(call("{'action':33,'value':{'text':'hello','callback':'onQr'}}").startsWith("javascript:onQr({\"retVal\":{\"qrCode\":\"iVBOR"));
		call("{'action':123,'value':{'enabled':true,'cameraType':1,'callback':'onScan'}}");
		Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mChaynsCalls"), "qrCodeFactory"), "hiddenCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode("ticket 42", BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int i = 0; i < size.width * size.height; i++) frame[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
		((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(frame);
		MainScreen.idle();
		assertEquals("javascript:onScan({\"retVal\":{\"qrCode\":\"ticket 42\"}})", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void sharedImageIsHandedToTheChosenAppAsAReadableContentUri() throws Exception {
		File image = new File(System.getProperty("java.io.tmpdir"), "files/img.example/share.png");
		image.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		while (shadowOf(main).getNextStartedActivity() != null) ;
		call("{'action':80,'value':{'text':'Look','imageUrl':'" + app.getString(R.string.server_url) + "img.example/share.png'}}");
		Intent chooser = null;
		for (int i = 0; i < 100 && (chooser = shadowOf(main).getNextStartedActivity()) == null; i++) {
			Thread.sleep(50);
			MainScreen.idle();
		}
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals(40, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(stream)).getWidth());
	}

	@Test
	public void geoLocation() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Preferences.setPreference(app, "PREF_LOCATION_LONG", "7.5");
		Preferences.setPreference(app, "PREF_LOCATION_LAT", "52.25");
		assertEquals("javascript:onGeo({\"retVal\":{\"latitude\":52.25,\"longitude\":7.5,\"speed\":0.0}})", call("{'action':14,'value':{'callback':'onGeo'}}"));
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		call("{'action':152,'value':{'callback':'onGeoPermission','showAppInfo':false}}");	// the user denies the system dialog
		main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
		MainScreen.idle();
		assertEquals("javascript:onGeoPermission({\"retVal\":{\"enabled\":false}})", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void network() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("javascript:onNet({\"retVal\":{\"type\":2,\"isConnected\":true}})", call("{'action':76,'value':{'callback':'onNet'}}"));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		MainScreen.idle();
		assertEquals("javascript:onNet({\"retVal\":{\"type\":0,\"isConnected\":false}})", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void audio() {
		String sound = app.getString(R.string.server_url) + "sites.example/sounds/bell.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
		assertNotEquals("javascript:onSound({})", call("{'action':98,'value':{'url':'" + sound + "','forcePlay':true,'callback':'onSound'}}"));
		idleFor(1000);
		assertEquals("javascript:onSound({})", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void tappOptions() {
		call("{'action':99,'value':{'backgroundColor':'#123456','bounces':false}}");
		assertEquals(Color.parseColor("#123456"), webView.getChaynsCalls().getBackgroundColor());
		assertEquals("javascript:onOptions({\"retVal\":{\"backgroundColor\":\"#123456\",\"bounces\":false}})", call("{'action':100,'value':{'callback':'onOptions'}}"));
	}
}
