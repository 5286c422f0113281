/*
 * Bridges the app's beacon scanner to the beacon definitions stored in the database. start builds
 * scan targets from the stored beacons and starts the scanner when scanning is allowed, and stops
 * it otherwise. On Android M and later, without location permission, it may first show a reason
 * dialog and then request the permission. As the registered listener, inRange and outRange find
 * the seen beacon among the stored ones by UUID (ignoring case), major and minor, and record a
 * history entry off the main thread. inRange may also raise a notification through
 * NotificationManager and QRCodeUpdateService. BluetoothManager stops and restarts this handler
 * around its own scans.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.Renrivo.android.beacon.IBeaconListener;
import com.Renrivo.android.beacon.models.SlitteBeacon;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.BeaconModel;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;

public class BeaconHandler implements IBeaconListener
{
	private static BeaconHandler INSTANCE;
	
	private BeaconHandler()
	{
		SlitteApp.getBeaconManager().registerListener(this);

		// Called with no activity, so the first getInstance can start scanning but can never show
		// the permission dialog.
		start(null);
	}
	
	public static BeaconHandler getInstance()
	{
		if(INSTANCE == null)
		{
			INSTANCE = new BeaconHandler();
		}
		
		return INSTANCE;
	}

	public void start(final Activity activity)
	{
		// When the locationid integer resource equals 378, start returns at once and neither
		// starts nor stops the scanner.
		if(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid) == 378)
			return;

		// Needs API 18 or later, the PREF_ENABLE_BLUETOOTH preference (default true) and Bluetooth
		// switched on. If any of these is missing, the scanner is stopped.
		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 && Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true) && SlitteApp.isBluetoothOn())
		{
			// While BluetoothManager runs its own scan, beacon scanning stays off.
			// BluetoothManager.stopScan calls start(null) again afterwards.
			if(BluetoothManager.getInstance().isActive())
				return;
			
			final ArrayList<BeaconModel> beacons = DBBeaconManager.getInstance().getBeacons();
			if (beacons == null || beacons.size() <= 0)
			{
				// With no stored beacons there is nothing to scan for, so the scanner is stopped.
				stop();
				return;
			}
			
			final ArrayList<SlitteBeacon> slitteBeacons = new ArrayList<>();
			for(int i = 0; i < beacons.size(); i++)
			{
				slitteBeacons.add(new SlitteBeacon(null, beacons.get(i).getUUID(), beacons.get(i).getMajor(), beacons.get(i).getMinor()));
			}

			if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !PermissionManager.PERMISSIONS.LOCATION.hasPermission())
			{
				// When the dialog preference is false or no activity is passed, nothing happens:
				// the scanner is neither started nor stopped.
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_BEACON_DIALOG", true) && activity != null)
				{
					DialogManager.showPermissionReasonDialog(activity, R.string.STR_PERMISSION_DIALOG_LOCATION_BEACON, new IValueCallback<Integer>()
					{
						@Override
						public void callback(Integer value)
						{
							// -1 sets the preference so the dialog is not shown again, 1 requests
							// the permission and scans only if it is granted, and any other value
							// does nothing.
							switch(value)
							{
								case -1:
								{
									Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_BEACON_DIALOG", false);
									break;
								}
								case 1:
								{
									PermissionManager.checkPermission(activity, PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>()
									{
										@Override
										public void callback(Boolean value)
										{
											if(value)
											{
												SlitteApp.getBeaconManager().start(slitteBeacons);
											}
										}
									});
									break;
								}
								default:
								{
									break;
								}
							}
						}
					});
				}
			}
			else
			{
				SlitteApp.getBeaconManager().start(slitteBeacons);
			}
		}
		else
		{
			stop();
		}
	}
	
	public void stop()
	{
		SlitteApp.getBeaconManager().stop();
	}

	@Override
	public void inRange(final SlitteBeacon beacon)
	{
		// Definitions are re-read from the database on every event, and only the first match is
		// handled because of the break.
		final ArrayList<BeaconModel> beacons = DBBeaconManager.getInstance().getBeacons();
		if (beacons == null || beacons.size() <= 0)
		{
			return;
		}

		for (final BeaconModel originalBeacon : beacons)
		{
			if(originalBeacon.getUUID().equalsIgnoreCase(beacon.getUUID()) && originalBeacon.getMajor() == beacon.getMajor() && originalBeacon.getMinor() == beacon.getMinor())
			{
				TaskExecutor.executeAsyncTask(new AsyncTask<Object, Object, BeaconModel>()
				{
					@Override
					protected BeaconModel doInBackground(Object... params)
					{
						// The returned model serves in onPostExecute as the previous sighting. A
						// null result counts as no earlier sighting.
						return DBBeaconHistoryManager.getInstance().addBeacon(originalBeacon);
					}
					
					@Override
					protected void onPostExecute(BeaconModel result)
					{
						if(originalBeacon.getPushMessage() != null && originalBeacon.getPushMessage().length() > 0)
						{
							// Converts milliseconds to seconds and compares the result with the
							// result's lastFound. A notification fires only when the gap is over
							// 600 seconds. Example: a previous time of 1000 and a current time of
							// 1500 give 500, so nothing fires; a current time of 1700 gives 700,
							// so it fires.
							long lastFound = beacon.getLastFound() / 1000;
							if(result == null || (result != null && (lastFound - result.getLastFound()) > (10 * 60)))
							{
								SlitteApp.setShowBeaconNoti(true);
								NotificationManager.getInstace().setBeaconNotiMessage(originalBeacon.getPushMessage());
								NotificationManager.getInstace().setBeaconNotiAction(originalBeacon.getAction());
								NotificationManager.getInstace().setBeaconNotiParam(originalBeacon.getActionParameter());
								try
								{
									// Any exception from starting the service is printed and
									// swallowed, so the callback does not crash.
									SlitteApp.getAppContext().startService(new Intent(SlitteApp.getAppContext(), QRCodeUpdateService.class));
								} catch (Exception ex)
								{
									ex.printStackTrace();
								}
							}
						}
					}
				});
				break;
			}
		}
	}

	@Override
	public void outRange(final SlitteBeacon beacon)
	{
		final ArrayList<BeaconModel> beacons = DBBeaconManager.getInstance().getBeacons();
		
		if (beacons == null || beacons.size() <= 0)
		{
			return;
		}
		
		for (final BeaconModel originalBeacon : beacons)
		{
			if(originalBeacon.getUUID().equalsIgnoreCase(beacon.getUUID()) && originalBeacon.getMajor() == beacon.getMajor() && originalBeacon.getMinor() == beacon.getMinor())
			{
				TaskExecutor.executeAsyncTask(new AsyncTask<Object, Object, Void>()
				{
					@Override
					protected Void doInBackground(Object... params) {
						// Only records history; no notification is raised on leaving range.
						DBBeaconHistoryManager.getInstance().addBeacon(originalBeacon);
						return null;
					}
				});
				break;
			}
		}
	}
}
