package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.web.SimpleWebActivity;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Map;

import standin.NewProcess;
import standin.StandInServer;
import standin.StandInSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each web screen opens with the extras its callers pass and shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewProcess.App.class)
public class WebScreensTest {

	private StandInServer server;
	private String page;

	@Before
	public void startServer() throws Exception {
		server = StandInSite.start();
		page = "http://localhost:" + StandInSite.port() + "/sites.example/tapp/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent extras) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras)).setup().get();
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	private static String loadedUrl(Activity activity) {
		return shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
	}

	private Tab tapp(String name) {
		Tab tab = new Tab();
		tab.setUrl(page + name);
		return tab;
	}

	@Test
	public void webScreensLoadTheUrlOrTappTheyAreGiven() {
		Intent url = new Intent().putExtra("INTENT_EXTRA_URL_EXTERN", page + "imprint").putExtra("INTENT_EXTRA_TITLE", "Imprint");
		WebActivity web = open(WebActivity.class, url);
		assertEquals(page + "imprint", loadedUrl(web));
		assertEquals("Imprint", web.getSupportActionBar().getTitle());
		assertEquals(page + "imprint", loadedUrl(open(ChaynsIDActivity.class, url)));
		assertEquals(page + "imprint", loadedUrl(open(SimpleWebActivity.class, url)));

		assertEquals(page + "news", loadedUrl(open(ExclusiveActivity.class, new Intent().putExtra("INTENT_EXTRA_TAPP", tapp("news")))));
		assertEquals(page + "photos", loadedUrl(open(KioskTappActivity.class, new Intent().putExtra("INTENT_EXTRA_TAPP", tapp("photos")))));
	}

	@Test
	public void theSignedInUsersTokenGoesToAnExternalPageOnlyWhenTheCallerAsksForIt() throws Exception {
		LoginManager.getInstance().getTobitSession().openSession(null, "anna.berg", "secret");
		for (int i = 0; i < 100 && LoginManager.getInstance().getWebToken() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		Intent url = new Intent().putExtra("INTENT_EXTRA_URL_EXTERN", page + "imprint");
		assertNull(headers(open(SimpleWebActivity.class, url)).get("Authorization"));
		assertEquals("Bearer " + LoginManager.getInstance().getWebToken(), headers(open(SimpleWebActivity.class, url.putExtra("INTENT_LOGIN", true))).get("Authorization"));
	}

	private static Map<String, String> headers(Activity activity) {
		return shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getLastAdditionalHttpHeaders();
	}

	@Test
	public void updateIsDownloadedIntoTheAppAndHandedToTheInstallerReadable() throws Exception {
		File apk = new File(System.getProperty("java.io.tmpdir"), "files/apks.example/60021-08989.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), "PK update".getBytes());
		DebugActivity debug = open(DebugActivity.class, new Intent());
		debug.findViewById(R.id.btnActivityDebugUpdateAPK).performClick();
		Intent install = null;
		for (int i = 0; i < 100 && (install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = debug.getContentResolver().openInputStream(install.getData())) {
			assertEquals("PK update", new BufferedReader(new InputStreamReader(in)).readLine());
		}
	}

	@Test
	public void otherScreensShowWhatTheyAreGiven() {
		FullScreenVideoActivity video = open(FullScreenVideoActivity.class, new Intent().putExtra(FullScreenVideoActivity.INTENT_EXTRA_URL, page + "clip.mp4"));
		assertEquals(page + "clip.mp4", shadowOf((VideoView) video.findViewById(R.id.vvFullscreenVideo)).getVideoURIString());

		assertTrue(((TextView) open(DebugActivity.class, new Intent()).findViewById(R.id.tvActivityDebugRAM)).getText().length() > 0);
		assertEquals(SlitteApp.getDefaultColorSchemeColor(), ((ColorPicker) open(ColorPickerDialogActivity.class, new Intent()).findViewById(R.id.picker)).getColor());
		assertTrue(find(open(OpenSourceInfoActivity.class, new Intent()).getWindow().getDecorView(), TextView.class) != null);
	}
}
