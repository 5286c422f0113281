package com.Renrivo.android.slitte.broadcast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class VersionAndNetworkTest {

	private final List<Boolean> connected = new ArrayList<>();

	@Subscribe
	public void onNetworkChange(OnNetworkChangeEvent event) {
		connected.add(event.getResponse().isConnected());
	}

	@Test
	public void versionCheckResultShowsItsTextAndStopCannotBeDismissed() {
		SlitteActivity main = Robolectric.buildActivity(SlitteActivity.class).get();
		main.callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati.OK, null);
		idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());
		main.callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati.WARNING, "A new version is available.");
		idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog().isShowing() && shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		ShadowDialog.getLatestDialog().dismiss();
		main.callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati.STOP, "This version is no longer supported.");
		idleMainLooper();
		Dialog stop = ShadowDialog.getLatestDialog();
		assertTrue(stop.isShowing());
		assertFalse(shadowOf(stop).isCancelable());
	}

	@Test
	public void networkChangeReachesTheBusAndReloadsAnUnloadedTapp() {
		EventBus.getInstance().register(this);
		Activity activity = Robolectric.setupActivity(Activity.class);
		ChaynsWebView page = new ChaynsWebView(activity);
		Tab tab = new Tab(new Gson().fromJson("{id: 1, url: 'http://localhost/sites.example/tapp/news'}", Tapp.class));
		page.setTag(tab);
		NetworkStateChangedBroadcastReceiver receiver = new NetworkStateChangedBroadcastReceiver();
		receiver.onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		receiver.onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleMainLooper();
		EventBus.getInstance().unregister(this);
		assertEquals(false, connected.get(0));
		assertEquals(true, connected.get(1));
		assertEquals(tab.getUrl(), shadowOf(page).getLastLoadedUrl());
	}
}
