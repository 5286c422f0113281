// Stand-in for the Flic button SDK io.flic.poiclib (not served): a device SDK; the manager keeps the paired buttons
// (in the app's preferences), the scan wizard pairs a button that is in reach.
package io.flic.poiclib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class FlicManager {

	private static FlicManager manager;
	private final SharedPreferences prefs;
	private final Map<String, FlicButton> buttons = new LinkedHashMap<>();
	private final FlicScanWizard scanWizard = new FlicScanWizard(this);

	private FlicManager(Context context) {
		prefs = context.getSharedPreferences("flic_buttons", Context.MODE_PRIVATE);
		for (String bdAddr : prefs.getStringSet("paired", new HashSet<String>())) {
			buttons.put(bdAddr, new FlicButton(bdAddr));
		}
	}

	public static void init(Context context, String appId, String appSecret) {
		if (manager == null) manager = new FlicManager(context.getApplicationContext());
	}

	public static FlicManager getManager() {
		return manager;
	}

	public Collection<FlicButton> getKnownButtons() {
		return buttons.values();
	}

	public FlicScanWizard getScanWizard() {
		return scanWizard;
	}

	public void forgetButton(FlicButton button) {
		buttons.remove(button.getBdAddr());
		prefs.edit().putStringSet("paired", new HashSet<>(buttons.keySet())).apply();
	}

	FlicButton pair(String bdAddr) {
		if (!buttons.containsKey(bdAddr)) buttons.put(bdAddr, new FlicButton(bdAddr));
		prefs.edit().putStringSet("paired", new HashSet<>(buttons.keySet())).apply();
		return buttons.get(bdAddr);
	}
}
