package com.Renrivo.android.slitte.service;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.slitte.BarcodeActivity;
import com.Renrivo.android.slitte.PayByAppCardActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.widget.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import standin.NewProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = NewProcess.App.class)
public class QRCodeUpdateServiceTest {

	@Test
	public void widgetShowsTheQrCodeAndItsClickOpensThePayByAppCard() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Preferences.setPreference(app, "PREF_SAVED_USER_NAME", "Anna Berg");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(QRCodeUpdateService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(QRCodeUpdateService.class, start).create().startCommand(0, 1);
		for (int i = 0; i < 100 && qrWidth(widgets, widgetId) != 400; i++) {
			Thread.sleep(20);
			idleMainLooper();
		}
		assertEquals(400, qrWidth(widgets, widgetId));

		widgets.getViewFor(widgetId).findViewById(R.id.llWidgetContainer).performClick();
		Intent click = shadowOf(app).getNextStartedActivity();
		assertEquals(SlitteSplashScreenActivity.SPLASH_INTENT_QR_CODE, click.getAction());
		Robolectric.buildActivity(SlitteSplashScreenActivity.class, click).create();
		Intent card = shadowOf(app).getNextStartedActivity();
		assertEquals(PayByAppCardActivity.class.getName(), card.getComponent().getClassName());
		Activity cardActivity = Robolectric.buildActivity(PayByAppCardActivity.class, card).setup().get();
		assertNotNull(((ImageView) cardActivity.findViewById(R.id.ivQRCodeWidget)).getDrawable());
		assertEquals("Anna Berg", ((TextView) cardActivity.findViewById(R.id.tvQRCodeUserName)).getText().toString());
	}

	private static int qrWidth(ShadowAppWidgetManager widgets, int widgetId) {
		return ((BitmapDrawable) ((ImageView) widgets.getViewFor(widgetId).findViewById(R.id.ivQRCodeWidget)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void barcodeActivityShowsTheCode() {
		Intent show = new Intent(RuntimeEnvironment.getApplication(), BarcodeActivity.class).putExtra(BarcodeActivity.INTENT_QR_CODE_DATA, "TABLE-4");
		View content = Robolectric.buildActivity(BarcodeActivity.class, show).setup().get().findViewById(android.R.id.content);
		assertNotNull(((ImageView) ((android.view.ViewGroup) content).getChildAt(0)).getDrawable());
	}
}
