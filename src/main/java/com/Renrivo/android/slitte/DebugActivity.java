/*
 * Builds a debug screen: two checkboxes mirror boolean preferences and write each toggle straight
 * back, a Timer refreshes a memory readout every two seconds, a button downloads an APK while
 * driving a progress bar, and click handlers raise an exception, grow or free a static RAM list
 * and post a stop-transfer event. Between onResume and onPause the activity is registered on both
 * event buses and marked as in the foreground. The RAM timer keeps running until onBackPressed
 * or onDestroy stops it, and the home button also routes to onBackPressed.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.network.APKDownloader;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity to show debug options
 * 
 */
public class DebugActivity extends BaseActivity {

	private TextView m_tvRAMOutput;
	/**
	 * Created and scheduled in onCreate; it is stopped in onBackPressed and onDestroy, through
	 * StaticMethods.stopTimer.
	 */
	private Timer m_timerRAM;

	private CheckBox m_cbAlwaysBlackCard;
	private CheckBox m_cbPayPalSandbox;
	private CheckBox m_cbDebugServer;
	private CheckBox m_cbLoginV2;
	private CheckBox m_cbProModus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.enter();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug);

		m_tvRAMOutput = (TextView) findViewById(R.id.tvActivityDebugRAM);
		m_cbDebugServer =  (CheckBox) findViewById(R.id.cbActivityDebugUseTestServer);
		m_cbAlwaysBlackCard = (CheckBox) findViewById(R.id.cbActivityDebugUseBackCardDialog);
		m_cbPayPalSandbox = (CheckBox) findViewById(R.id.cbActivityDebugPayPalSandbox);
		m_cbProModus = (CheckBox) findViewById(R.id.cbActivityDebugProModus);
		m_cbLoginV2 = (CheckBox) findViewById(R.id.cbActivityDebugLoginV2);

		// The box starts from the stored value, or false when none exists, and the listener saves
		// every toggle immediately, so the preference and the box stay in step with no separate
		// save step.
		m_cbDebugServer.setChecked(Preferences.getPreference(SlitteApp.getAppContext(), Globals.PREF_DEBUG_TEST_SERVICE, false));
		m_cbDebugServer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				Preferences.setPreference(SlitteApp.getAppContext(), Globals.PREF_DEBUG_TEST_SERVICE, b);
			}
		});

		m_cbLoginV2.setChecked(Preferences.getPreference(SlitteApp.getAppContext(), Globals.PREF_DEBUG_LOGIN_V2, false));
		m_cbLoginV2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				Preferences.setPreference(SlitteApp.getAppContext(), Globals.PREF_DEBUG_LOGIN_V2, b);
			}
		});

		m_cbProModus.setVisibility(View.GONE);

		getSupportActionBar().setTitle("Debug");

		// timer for memory output
		m_timerRAM = new Timer();
		// A delay of 0 and a period of 2000 ms give a first reading at once and then one every two
		// seconds. The task runs on the Timer's own background thread, which is why the text
		// update is posted to the view.
		m_timerRAM.schedule(new TimerTask() {

			@Override
			public void run() {
				final DecimalFormat df = new DecimalFormat();
				df.setMaximumFractionDigits(2);
				df.setMinimumFractionDigits(2);

				m_tvRAMOutput.post(new Runnable() {

					@Override
					public void run() {
						// Byte counts are divided by 1048576.0 to give MB and formatted with
						// exactly two fraction digits. For example, a totalMemory of 52428800
						// bytes shows as 50.00, with the decimal separator following the default
						// locale.
						m_tvRAMOutput.setText("debug.memory: allocated: " + df.format(Runtime.getRuntime().totalMemory() / 1048576.0d) + "MB" + " of " + df.format(Runtime.getRuntime().maxMemory() / 1048576.0d) + "MB" + " (" + df.format(Runtime.getRuntime().freeMemory() / 1048576.0d) + "MB free)");
					}
				});
			}
		}, 0, 2000);

		// APK update
		final Button button = (Button) findViewById(R.id.btnActivityDebugUpdateAPK);
		final ProgressBar pbActivityDebugUpdateAPK = (ProgressBar) findViewById(R.id.pbActivityDebugUpdateAPK);
		this.getPackageManager().getInstallerPackageName(this.getPackageName());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The downloader reports progress as an Integer through this callback, which need
				// not arrive on the main thread, so each value goes through runOnUiThread before
				// it touches the progress bar.
				APKDownloader downloader = new APKDownloader(new IValueCallback<Integer>() {
					@Override
					public void callback(final Integer Value) {
						DebugActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pbActivityDebugUpdateAPK.setProgress(Value);
							}
						});
					}
				});

				// The file name joins two string resources with a hyphen, so resources "a" and "b"
				// request "a-b.apk".
				downloader.execute(getResources().getString(R.string.site_id1) + "-" + getResources().getString(R.string.site_id2) + ".apk");
			}
		});

		CheckBox cbNavigationMode = (CheckBox) findViewById(R.id.cbActivityDebugNavigationMode);
		cbNavigationMode.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		Logger.enter();
		super.onPause();

		// Pairs with the registration in onResume, so events reach this activity only while it is
		// resumed.
		EventBus.getInstance().unregister(this);
		EventBus.getNotificationInstance().unregister(this);

		SlitteApp.setIsActivityInForground(false);
	}

	@Override
	protected void onResume() {
		Logger.enter();
		super.onResume();

		EventBus.getInstance().register(this);
		EventBus.getNotificationInstance().register(this);

		SlitteApp.setIsActivityInForground(true);
	}

	@Override
	protected void onStart() {
		Logger.enter();
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.enter();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Logger.enter();
		StaticMethods.stopTimer(m_timerRAM);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.enter();
		// Home is handled like the back key, so the RAM timer is stopped as well; the super result
		// is still returned afterwards.
		if (item.getItemId() == android.R.id.home) onBackPressed();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		Logger.enter();

		StaticMethods.stopTimer(m_timerRAM);

		super.onBackPressed();
	}

	public void onExeptionClick(View button) {
		Logger.enter();
		SlitteApp.createExeption();
	}

	public void addMoreRAM(View button) {
		Logger.enter();
		// Each call adds a 5 MB block (1024 * 1024 * 5 = 5242880 bytes) to a static list, so the
		// memory stays reachable beyond this activity until clearMoreRAM empties the list.
		SlitteApp.LIST_DEBUG_EXTRA_RAM.add(new byte[1024 * 1024 * 5]);
	}

	public void clearMoreRAM(View button) {
		Logger.enter();
		SlitteApp.LIST_DEBUG_EXTRA_RAM.clear();
		// Clearing drops the references held in the list, but System.gc only requests a
		// collection, so the readout can lag behind until one actually happens.
		System.gc();
	}

	public void stopTransfer(View button){
		Logger.enter();
		EventBus.getInstance().post(new OnStopDataTransferEvent());
	}
}
