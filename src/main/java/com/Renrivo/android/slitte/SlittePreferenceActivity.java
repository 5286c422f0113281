/*
 * Shows the settings screen by placing a SlittePreferenceFragment in the window's content area,
 * tinted with the color manager's background color, and keeps a static reference to the live
 * instance for other code. Taps on the app-mode menu item are counted, and once the count reaches
 * the configured tap count AppModePreferenceActivity opens, behind a password dialog when a
 * password is set. A reset task on the main-thread handler zeroes the count after 2 s without a
 * new tap. While resumed, the activity listens on the notification event bus and shows each
 * message as a crouton. Two seconds after creation, on a product device, it writes a PNG
 * screenshot and closes.
 */
package com.Renrivo.android.slitte;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.fragments.preference.SlittePreferenceFragment;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;

public class SlittePreferenceActivity extends BaseActivity
{
    /**
     * Pending counter reset; kept so the next tap can cancel it before posting a fresh one.
     */
    private AppModeResetTask	m_appModeResetTask;

    /**
     * Consecutive app-mode taps; set back to 0 when the threshold is reached or when the reset
     * task runs.
     */
    private int			    	m_appModeClickCount;

	/**
	 * Bound to the main looper, so the screenshot and the reset task run on the UI thread, the
	 * same thread that changes the tap counter.
	 */
	private Handler				m_handler;
	/**
	 * Reloaded in onResume; while it is null, taps are still counted but app mode never opens.
	 */
	private AppModeSettings		m_appModeSettings;
    /**
     * Set at the end of onCreate and cleared in onDestroy only if it still points to this
     * instance, so destroying an older instance does not wipe a newer one.
     */
    private static SlittePreferenceActivity prefActivity;

	public static SlittePreferenceActivity getPrefActivity() {
		return prefActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		Logger.enter();
		
		super.onCreate(savedInstanceState);
		
		ViewGroup vgCustomActionbarLayout = (ViewGroup)getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);	

		getSupportActionBar();
	
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Replacing rather than adding keeps a single preference fragment when onCreate runs
		// again.
		ft.replace(android.R.id.content, new SlittePreferenceFragment());
		ft.commit();
		
		findViewById(android.R.id.content).setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
		
		m_handler = new Handler(getMainLooper());
        // Runs on the main thread 2000 ms after creation; it does something only on a product
        // device.
        m_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				takeScreenshot();
			}
		}, 2000);

        prefActivity = this;
	}

	private MenuItem m_miDebug = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		Logger.enter();
		getMenuInflater().inflate(R.menu.menu_settings, menu);

		m_miDebug = menu.findItem(R.id.menu_item_settings_debug);

		m_miDebug.setVisible(false);

		menu.clear();

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		m_appModeSettings = SlitteApp.getAppModeSettings();
		// Registering here and unregistering in onPause means croutons appear only while this
		// screen is in the foreground.
		EventBus.getNotificationInstance().register(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		EventBus.getNotificationInstance().unregister(this);
	}

	@Override
	protected void onDestroy()
	{
		if (prefActivity == this)
		{
			prefActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Logger.enter();

		if (item.getItemId() == android.R.id.home)
		{
			super.onBackPressed();
		}
		else if (item.getItemId() == R.id.menu_item_settings_debug)
		{
		}
		else if (item.getItemId() == R.id.menu_item_settings_app_mode)
		{
			// Example with a tap count of 5: taps 1–4 only restart the reset timer; a fifth tap
			// within 2 s of the fourth zeroes the counter and opens app mode.
			++m_appModeClickCount;

			if (m_appModeSettings != null)
			{
				if (m_appModeClickCount >= m_appModeSettings.getTapCount())
				{
					m_appModeClickCount = 0;

					// An empty password is treated like no password, so app mode opens without a
					// dialog.
					if (m_appModeSettings.getPassword() != null && m_appModeSettings.getPassword().length() > 0)
					{
						DialogManager.showInputDialog(this, R.string.STR_SETTINGS_APPMODE_DIALOG_TITLE, new IValueCallback<String>()
						{
							@Override
							public void callback(String value)
							{
								// A null input opens nothing; the comparison uses the settings
								// current when the dialog returns.
								if (value != null && m_appModeSettings.getPassword().contentEquals(value))
								{
									startActivity(new Intent(SlittePreferenceActivity.this, AppModePreferenceActivity.class));
								}
							}
						}, m_appModeSettings.getAutomaticClose());
					}
					else
					{
						startActivity(new Intent(this, AppModePreferenceActivity.class));
					}
				}
			}
			
			// Cancelling the earlier reset restarts the 2 s window from the latest tap instead of
			// the first.
			if (m_appModeResetTask != null)
			{
				m_handler.removeCallbacks(m_appModeResetTask);
				m_appModeResetTask = null;
			}
				
			m_appModeResetTask = new AppModeResetTask();
			m_handler.postDelayed(m_appModeResetTask, 2000);
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Subscribe
	public void onShowNotification(final OnShowNotificationEvent _event)
	{
		Logger.enter();

		// Otto delivers on the posting thread, so the crouton is moved to the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				NotificationManager.getInstace().showCrouton(SlittePreferenceActivity.this, _event.getMessage());
			}
		});
	}

	private class AppModeResetTask implements Runnable
	{
		@Override
		public void run()
		{
			Logger.enter();
			m_appModeClickCount = 0;
		}
	}
	
	
	/**
	 * Captures the root view's drawing cache, draws it onto a bitmap the size of the real display,
	 * adds the buttonbar image directly below the capture, scales the result to 480×800 and saves
	 * it as a PNG named from the location name. Write failures are only printed; the activity
	 * finishes either way.
	 */
	private void takeScreenshot() {
		boolean isEmulator = SlitteApp.isEmulator();
		boolean isDevice = SlitteApp.isProductDevice();
		String folder = "/sdcard/";

		if (isDevice) {
			if (isEmulator) {
				folder = "/mnt/shared/Screenshots/";
			}
							  
			View view = getWindow().getDecorView();
			view = view.getRootView();
			view.setBackgroundColor(0xff000000);
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap=view.getDrawingCache();
		
			String filename = folder;
					
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
						 
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding without density scaling keeps the bar at the image's own pixel size, which
			// rectSrc uses as-is.
			options.inScaled = false;
			Bitmap bitmapButtonBar = BitmapFactory.decodeResource(getResources(), R.drawable.buttonbar, options);
						 
			Bitmap fullBitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.RGB_565);
						 
			Canvas canvas = new Canvas(fullBitmap);
			canvas.drawBitmap(fullBitmap, new Matrix(), null);
			canvas.drawBitmap(bitmap, 0, 0, null);
			Rect rectSrc = new Rect(0, 0, bitmapButtonBar.getWidth(), bitmapButtonBar.getHeight());
			Rect rectDst = new Rect(rectSrc);
			// Shifting by the capture's height puts the bar just below it; for a 1200 px capture
			// and a 96 px bar it covers rows 1200–1295.
			rectDst.offset(0, bitmap.getHeight());
			canvas.drawBitmap(bitmapButtonBar, rectSrc, rectDst, null);
						 
			Bitmap screenShot = Bitmap.createScaledBitmap(fullBitmap, 480, 800, true);
			
			filename += StaticMethods.removeInvalidCharsForScreenshots(SlitteApp.getAppContext().getString(R.string.location_name));
			filename += "-3_amazon.png";
						 
			File imageFile = new File(filename);
			FileOutputStream fout;
			try
			{
				imageFile.createNewFile();
			    fout = new FileOutputStream(imageFile);
				screenShot.compress(Bitmap.CompressFormat.PNG, 100, fout);
			    fout.close();
			}
			catch (Exception e) 
			{ 
				e.printStackTrace(); 
			}
						 
			// Turning the cache off releases the captured bitmap held by the view.
			view.setDrawingCacheEnabled(false);
			
			finish();
		}
	}
}
