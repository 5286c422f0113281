/*
 * Lets the user pick a color, starting from the default color scheme color, and saves each change
 * to PREF_COLOR_TEST as it happens. When the activity is destroyed after a change, it clears the
 * cached ColorManager and starts the splash screen in a fresh task. It then kills its own process
 * so the app starts again under the new color.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;

public class ColorPickerDialogActivity extends Activity {

	private int oldColor;
	private int newColor;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_color_picker);

		final ColorPicker picker = (ColorPicker) findViewById(R.id.picker);
		SVBar svBar = (SVBar) findViewById(R.id.svbar);
		SaturationBar saturationBar = (SaturationBar) findViewById(R.id.saturationbar);
		picker.addSVBar(svBar);
		picker.addSaturationBar(saturationBar);
		oldColor = SlitteApp.getDefaultColorSchemeColor();
		newColor = oldColor;
		picker.setColor(oldColor);
		picker.setOldCenterColor(picker.getColor());

		picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {

			@Override
			public void onColorChanged(int color) {

				newColor = color;
				picker.setOldCenterColor(picker.getColor());
				Preferences.setPreference(SlitteApp.getAppContext(), "PREF_COLOR_TEST", color);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The comparison is with the color on opening, so choosing another color and then
		// returning to the original leaves the app running.
		if (oldColor != newColor) {
			ColorManager.clearInstance();
			Intent intent = new Intent(this, SlitteSplashScreenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
