package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;

import android.support.design.widget.BottomNavigationView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.icons.iconify.Iconify;

import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.nlevellist.TabWrap;
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.MainScreen;
import standin.StandInServer;
import standin.PageWebViewShadow;
import standin.StandInSite;

@RunWith(RobolectricTestRunner.class)
public class TappNavigationTest {

	private static final String NEWS = "http://localhost:8089/sites.example/tapp/news", PHOTOS = "http://localhost:8089/sites.example/tapp/photos";
	private StandInServer server;
	private SlitteActivity main;

	@Before
	public void startServer() throws Exception {
		PageWebViewShadow.pages.clear();
		TabManager.getINSTANCE().setCurrentTappId(0);	// as in a new app process
		server = StandInSite.start();
	}

	@After
	public void close() {
		server.stop();
		Instrumentation android = InstrumentationRegistry.getInstrumentation();
		android.callActivityOnPause(main);
		android.callActivityOnStop(main);
		android.callActivityOnDestroy(main);	// the process stays, as on a phone
	}

	private static String page() {
		idle();
		return PageWebViewShadow.pages.isEmpty() ? null : PageWebViewShadow.pages.get(PageWebViewShadow.pages.size() - 1);
	}

	private static void idle() {
		for (int i = 0; i < 20; i++) MainScreen.idle();
	}

	private void select(int position) {
		BottomNavigationView bottom = main.findViewById(R.id.bottom_navigation);
		bottom.setSelectedItemId(bottom.getMenu().getItem(position).getItemId());
		idle();
	}

	/** The user leaves the main screen and opens the app with the intent: the splash hands it on to the running main screen. */
	private void reopen(Intent intent) throws ClassNotFoundException {
		leave();
		open(intent);
	}

	private void leave() {
		Instrumentation android = InstrumentationRegistry.getInstrumentation();
		android.callActivityOnPause(main);
		android.callActivityOnStop(main);
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws ClassNotFoundException {
		Instrumentation android = InstrumentationRegistry.getInstrumentation();
		String splashClass = main.getPackageManager().resolveActivity(intent.setPackage(main.getPackageName()), 0).activityInfo.name;
		Activity splash = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(splashClass), intent).setup().get();
		Intent next = null;
		for (int i = 0; next == null && i < 100; i++) {
			MainScreen.idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		android.callActivityOnNewIntent(main, next);
		android.callActivityOnRestart(main);
		android.callActivityOnStart(main);
		android.callActivityOnResume(main);
	}

	@Test
	public void drawerAndBottomBarSelectATappWhoseWebViewLoadsItsUrl() throws Exception {
		main = MainScreen.launch();
		assertEquals(NEWS, page());
		ListView drawer = main.findViewById(R.id.tabs_listview);
		for (int i = 0; i < drawer.getCount(); i++) {
			Object item = drawer.getItemAtPosition(i) instanceof NLevelItem ? ((NLevelItem) drawer.getItemAtPosition(i)).getWrappedObject() : null;
			if (item instanceof TabWrap && ((TabWrap) item).getTab().getTappID() == 2) drawer.performItemClick(null, i, 0);
		}
		assertEquals(PHOTOS, page());
		select(0);
		assertEquals(NEWS, page());
	}

	@Test
	public void drawerShowsEachIconAsItsGlyphInItsFont() throws Exception {
		server.data().getAsJsonArray("tapps").get(0).getAsJsonObject().getAsJsonArray("tapps").get(1).getAsJsonObject().addProperty("icon", "web");	// Photos
		main = MainScreen.launch();
		ListView drawer = main.findViewById(R.id.tabs_listview);
		List<String> icons = new ArrayList<>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			TextView icon = drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.itvTappIcon);
			if (icon != null) icons.add(icon.getText() + (icon.getTypeface() == Iconify.getTypeface(main, "{ts-globe}") ? " TS font"
					: icon.getTypeface() == Iconify.getTypeface(main, "{fa-plus}") ? " Font Awesome" : " other font"));
		}
		assertEquals(Arrays.asList(Iconify.IconValue.ts_chayns.character() + " TS font", Iconify.IconValue.fa_newspaper_o.character() + " Font Awesome",
				Iconify.IconValue.ts_globe.character() + " TS font", Iconify.IconValue.fa_cog.character() + " Font Awesome"), icons);	// the login entry, News, Photos, settings
	}

	@Test
	public void pullToRefreshReloadsTheTapp() throws Exception {
		main = MainScreen.launch();
		int loads = PageWebViewShadow.pages.size();
		Object swipe = MainScreen.webView().getParent();	// its listener runs when the user's pull ends
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		assertEquals(NEWS, page());
		assertEquals(loads + 1, PageWebViewShadow.pages.size());
	}

	@Test
	public void backGoesThroughTheHistoryAndASecondPressExits() throws Exception {
		main = MainScreen.launch();
		select(1);
		assertEquals(PHOTOS, page());
		shadowOf(MainScreen.webView()).setCanGoBack(true);
		main.onBackPressed();
		assertEquals(1, shadowOf(MainScreen.webView()).getGoBackInvocations());
		shadowOf(MainScreen.webView()).setCanGoBack(false);
		main.onBackPressed();
		assertEquals(NEWS, page());
		main.onBackPressed();	// the history's first entry: 0, no tapp was current yet
		assertEquals(NEWS, page());
		main.onBackPressed();
		assertEquals(main.getString(R.string.exit_toast_text), ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(main).isTaskMovedToBack());
		main.onBackPressed();
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	@Test
	public void deepLinkOpensItsTappWithItsParameters() throws Exception {
		main = MainScreen.launch();
		reopen(new Intent(Intent.ACTION_VIEW, Uri.parse("chayns-60021-08989://selectTapp?InternalName=Photos&query=album%3D7")));
		assertEquals(PHOTOS + "?album=7", page());
	}

	@Test
	public void deepLinkByShowNameOpensTheTappShownByThatName() throws Exception {
		server.data().getAsJsonArray("tapps").get(0).getAsJsonObject().getAsJsonArray("tapps").get(1).getAsJsonObject().addProperty("showName", "Pictures");	// Photos
		main = MainScreen.launch();
		reopen(new Intent(Intent.ACTION_VIEW, Uri.parse("chayns-60021-08989://selectTapp?ShowName=Pictures")));
		assertEquals(PHOTOS, page());
	}

	@Test
	public void shortcutOpensItsTapp() throws Exception {
		main = MainScreen.launch();
		select(1);
		main.findViewById(R.id.tbOverflow).performClick();
		ListView items = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		items.performItemClick(null, 0, 0);
		idle();
		select(0);
		assertEquals(NEWS, page());
		reopen(main.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent());
		assertEquals(PHOTOS, page());
	}

	@Test
	public void pushOpensItsTapp() throws Exception {
		push("{aps:{alert:'New photos'},t:'ShowTapp;Photos',title:'Site',tp1:{uid:'u1',t:'2'}}");
		assertEquals(PHOTOS, page());
	}

	@Test
	public void pushNamingItsTappOpensIt() throws Exception {
		push("{aps:{alert:'New photos'},t:'ShowTapp;Photos',title:'Site'}");
		assertEquals(PHOTOS, page());
	}

	private void push(String payload) throws Exception {
		main = MainScreen.launch();
		leave();
		Robolectric.setupService(ChaynsFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("payload", payload)));
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();	// PushProcessorService opens the splash
		Intent open = null;
		for (int i = 0; i < 100 && (open == null || open.getComponent().getClassName().equals(SlitteActivity.class.getName())); i++) {
			MainScreen.idle();
			open = shadowOf(main.getApplication()).getNextStartedActivity();
		}
		open(open);
	}
}
