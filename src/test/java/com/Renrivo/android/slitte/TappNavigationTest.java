package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.BottomNavigationView;
import android.webkit.WebView;
import android.widget.ListView;

import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.nlevellist.TabWrap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.MainScreen;
import standin.StandInServer;
import standin.StandInSite;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TappNavigationTest.PageRecordingWebView.class)
public class TappNavigationTest {

	/** Records the pages (not the injected javascript:) the web views load. */
	@Implements(WebView.class)
	public static class PageRecordingWebView extends ShadowWebView {
		static final List<String> pages = new ArrayList<>();

		@Implementation
		protected void loadUrl(String url, Map<String, String> headers) {
			if (!url.startsWith("javascript:")) pages.add(url);
			super.loadUrl(url, headers);
		}
	}

	private static final String NEWS = "http://localhost:8089/sites.example/tapp/news", PHOTOS = "http://localhost:8089/sites.example/tapp/photos";
	private StandInServer server;
	private SlitteActivity main;

	@Before
	public void launch() throws Exception {
		PageRecordingWebView.pages.clear();
		server = StandInSite.start();
		main = MainScreen.launch();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static String page() {
		idle();
		return PageRecordingWebView.pages.isEmpty() ? null : PageRecordingWebView.pages.get(PageRecordingWebView.pages.size() - 1);
	}

	private static void idle() {
		for (int i = 0; i < 20; i++) MainScreen.idle();
	}

	@Test
	public void drawerAndBottomBarSelectATappWhoseWebViewLoadsItsUrl() {
		assertEquals(NEWS, page());
		ListView drawer = main.findViewById(R.id.tabs_listview);
		for (int i = 0; i < drawer.getCount(); i++)
			if (drawer.getItemAtPosition(i) instanceof NLevelItem && ((NLevelItem) drawer.getItemAtPosition(i)).getWrappedObject() instanceof TabWrap
					&& ((TabWrap) ((NLevelItem) drawer.getItemAtPosition(i)).getWrappedObject()).getTab().getTappID() == 2)
				drawer.performItemClick(null, i, 0);
		assertEquals(PHOTOS, page());
		BottomNavigationView bottom = main.findViewById(R.id.bottom_navigation);
		bottom.setSelectedItemId(bottom.getMenu().getItem(0).getItemId());
		assertEquals(NEWS, page());
	}
}
