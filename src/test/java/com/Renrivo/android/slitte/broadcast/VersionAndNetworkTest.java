package com.Renrivo.android.slitte.broadcast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.MainScreen;
import standin.StandInServer;
import standin.StandInSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionAndNetworkTest {

	private StandInServer server;
	private SlitteActivity main;

	@Before
	public void launch() throws Exception {
		server = StandInSite.start();
		main = MainScreen.launch();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Dialog check(String field) {
		server.data().getAsJsonObject("versionCheck").addProperty(field, 2);	// above the app's versionCode 1
		new ClientVersionChecker(main).checkVersion(SlitteApp.getAppContext());
		MainScreen.idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void versionCheckGoesOnAtOkShowsAWarningAndClosesTheMainScreenAtStop() {
		assertNull(ShadowDialog.getLatestDialog());	// the launch's check answered OK
		JsonObject texts = server.data().getAsJsonObject("versionCheck");
		Dialog warning = check("warnBelow");
		assertEquals(texts.get("warningText").getAsString(), ((TextView) warning.findViewById(R.id.tvChaynsDialogMessage)).getText().toString());
		assertTrue(shadowOf(warning).isCancelable());
		warning.dismiss();
		Dialog stop = check("stopBelow");
		assertEquals(texts.get("stopText").getAsString(), ((TextView) stop.findViewById(R.id.tvChaynsDialogMessage)).getText().toString());
		assertFalse(shadowOf(stop).isCancelable());
		assertFalse(main.isFinishing());
		stop.findViewById(R.id.llChaynsDialogNegative).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void networkReceiverShowsAndHidesTheOfflineBannerAndReloadsTheUnloadedTapp() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		ChaynsWebView web = MainScreen.webView();
		String url = MainScreen.loadedUrl();
		web.loadUrl("about:blank");	// a load fails offline: the web view shows its error page
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
		for (int i = 0; i < 10; i++) MainScreen.idle();
		TextView banner = main.findViewById(R.id.snackbar_text);
		assertEquals(main.getString(R.string.STR_NO_INTERNET), banner.getText().toString());
		assertTrue(banner.isShown());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		for (int i = 0; i < 10; i++) MainScreen.idle();
		assertFalse(banner.isShown());
		assertEquals(url, MainScreen.loadedUrl());
	}
}
