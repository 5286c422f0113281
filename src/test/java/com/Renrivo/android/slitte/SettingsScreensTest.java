package com.Renrivo.android.slitte;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.MyChaynsPushDatas;
import com.Renrivo.android.slitte.fragments.preference.AppModePreferenceFragment;
import com.Renrivo.android.slitte.fragments.preference.SlitteAdvancedPreferenceFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsAlertDialog;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import standin.StandInSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, its app-mode settings behind the password and the push settings saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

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
	public void settingsRowsStoreTheirValueAndLeadOnToTheirScreens() {
		AppModeSettings appMode = new AppModeSettings();
		appMode.setTapCount(3);
		appMode.setPassword("1234");
		Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_SETTINGS_APP_MODE", new Gson().toJson(appMode));
		SlittePreferenceActivity activity = Robolectric.buildActivity(SlittePreferenceActivity.class).setup().get();
		PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);

		CheckBoxPreference bluetooth = (CheckBoxPreference) settings.findPreference("PREF_ENABLE_BLUETOOTH");
		assertTrue(bluetooth.isChecked());
		bluetooth.performClick(settings.getPreferenceScreen());
		assertFalse(Preferences.getPreference(activity, "PREF_ENABLE_BLUETOOTH", true));

		for (int i = 0; i < 3; i++) shadowOf(activity).clickMenuItem(R.id.menu_item_settings_app_mode);
		ChaynsAlertDialog password = (ChaynsAlertDialog) ShadowDialog.getLatestDialog();
		find(password.getWindow().getDecorView(), EditText.class).setText("1234");
		password.getPositiveButton().performClick();
		assertEquals(AppModePreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		AppModePreferenceActivity appModeScreen = Robolectric.buildActivity(AppModePreferenceActivity.class).setup().get();
		assertTrue(appModeScreen.getFragmentManager().findFragmentById(android.R.id.content) instanceof AppModePreferenceFragment);

		ListView rows = settings.getView().findViewById(android.R.id.list);
		int developerOptions = rows.getAdapter().getCount() - 1;
		rows.performItemClick(rows.getAdapter().getView(developerOptions, null, rows), developerOptions, 0);
		activity.getFragmentManager().executePendingTransactions();
		assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof SlitteAdvancedPreferenceFragment);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void aSwitchedSitePushIsSavedToTheServer() throws Exception {
		LoginManager.getInstance().openTobitSession(null, null, "anna.berg", "secret");
		for (int i = 0; i < 100 && !LoginManager.getInstance().isLoggedIn(); i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
		// two sites as the main screen registers them: a site id, no location id
		MyChaynsPushManager.getINSTANCE().saveMyChaynsPush(new Gson().fromJson("{\"datas\":[{\"enabled\":true,\"location\":{\"name\":\"Stand-in Site\",\"siteId\":\"60021-08989\"}},"
				+ "{\"enabled\":true,\"location\":{\"name\":\"Other Site\",\"siteId\":\"70000-00001\"}}]}", MyChaynsPushDatas.class));

		ActivityController<NewPushPreferenceActivity> push = Robolectric.buildActivity(NewPushPreferenceActivity.class).setup();
		ListView list = find(push.get().getWindow().getDecorView(), ListView.class);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		push.pause();

		android.content.Intent upload;
		do upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!upload.hasExtra(SlitteDataService.SLITTE_MYCHAYNS_PUSH));
		Robolectric.buildService(SlitteDataService.class, upload).create().startCommand(0, 1);
		for (int i = 0; i < 100 && server.data().getAsJsonObject("user").getAsJsonArray("myChaynsPush").size() == 0; i++) Thread.sleep(50);
		assertTrue(server.data().getAsJsonObject("user").getAsJsonArray("myChaynsPush").get(0).getAsJsonObject().get("enabled").getAsBoolean());
		assertFalse(server.data().getAsJsonObject("user").getAsJsonArray("myChaynsPush").get(1).getAsJsonObject().get("enabled").getAsBoolean());
	}
}
