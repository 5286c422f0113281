package com.Renrivo.android.slitte.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebResourceResponse;

import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

import standin.NewProcess;
import standin.StandInServer;
import standin.StandInSite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = NewProcess.App.class)
public class ResourceServiceTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInSite.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listedResourcesAreDownloadedAndServedToTheWebView() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String url = app.getString(R.string.server_url) + "res.example/app.js";
		File file = new File(System.getProperty("java.io.tmpdir"), "files/res.example/app.js");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "var cached = true;".getBytes());
		file.setLastModified(1700000000000L);
		server.data().getAsJsonObject("resources").add("resources", new JsonParser().parse("[{id: 7, timestamp: 1700000000, url: '" + url + "'}]"));

		Robolectric.buildService(ResourceService.class).create().get().onHandleIntent(new Intent(app, ResourceService.class));
		idleMainLooper();

		Activity activity = Robolectric.setupActivity(Activity.class);
		ChaynsWebView page = new ChaynsWebView(activity);
		page.setTag(new Tab(new Gson().fromJson("{id: 1, resourceCaching: true}", Tapp.class)));
		WebResourceResponse response = shadowOf(page).getWebViewClient().shouldInterceptRequest(page, url);
		assertEquals("var cached = true;", new Scanner(response.getData()).useDelimiter("\\A").next());
	}
}
