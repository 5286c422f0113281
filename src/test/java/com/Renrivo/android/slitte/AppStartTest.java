package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.BottomNavigationView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MainScreen;
import standin.StandInServer;
import standin.StandInSite;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInSite.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void launcherLeadsToTheMainScreenWithTheSitesTappsAndLoadsTheFirstTapp() throws Exception {
		SlitteActivity main = MainScreen.launch();
		JsonObject news = server.data().getAsJsonArray("tapps").get(0).getAsJsonObject().getAsJsonArray("tapps").get(0).getAsJsonObject();
		assertEquals(news.get("url").getAsString(), MainScreen.loadedUrl());
		BottomNavigationView bottom = main.findViewById(R.id.bottom_navigation);
		assertEquals(2, bottom.getMenu().size());	// the third tapp needs a login
		assertEquals(news.get("showName").getAsString(), bottom.getMenu().getItem(0).getTitle().toString());
	}
}
