/*
 * Runs data requests for the app on an IntentService worker thread through one shared
 * SlitteDataConnector. Every intent first refreshes the access token. It then picks one action by
 * which extra is present: a data-type ordinal, or one of the push-setting flags. Data-type
 * requests always end with an OnUpdateCompleteEvent carrying a success flag. While the service
 * exists it is registered on the event bus, so a stop event can abort the connector's transfer.
 * DataIntentFactory builds the intents for data-type requests.
 */
package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Intent;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

public class SlitteDataService extends IntentService {
	public final static String SLITTE_DATA_TYPE = "SLITTE_DATA_TYPE";
	public final static String SLITTE_SETTING = "SLITTE_SETTING";
	public final static String SLITTE_MYCHAYNS_PUSH = "SLITTE_MYCHAYNS_PUSH";
	public final static String GET_MYCHAYNS_PUSH = "GET_MYCHAYNS_PUSH";
	public final static String SLITTE_SAVE_DEVICE_NAME = "SLITTE_SAVE_DEVICE_NAME";


	public final static String EXTRA_CHAYNS_AREA_ID = "EXTRA_CHAYNS_AREA_ID";
	public final static String CHAYNS_SAVE_LOCAL_TAPPS = "CHAYNS_SAVE_LOCAL_TAPPS";
	public final static String EXTRA_TAPP_ID = "EXTRA_TAPP_ID";

	/**
	 * Shared by onHandleIntent and onStopTransfer, so a stop event acts on the same connector that
	 * is transferring.
	 */
	private SlitteDataConnector m_sdcDataService;
	public SlitteDataService() {
		super("SlitteDataService");
		Logger.enter();
		m_sdcDataService = new SlitteDataConnector();
	}
	
	@Override
	public void onCreate() {
		Logger.enter();
		super.onCreate();
		// Registering here and unregistering in onDestroy limits stop events to the service's
		// lifetime.
		EventBus.getInstance().register(this);
	}
	@Override
	public void onDestroy() {
		Logger.enter();
		super.onDestroy();
		EventBus.getInstance().unregister(this);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.enter();
		// A null intent does nothing, not even the token refresh that every other intent triggers
		// first.
		if(intent == null)
			return;
 
		//region Erneuern des Access Tokens wenn nötig
		m_sdcDataService.updateAccessToken();
		//endregion
		
		if(intent.hasExtra(SLITTE_DATA_TYPE)) {
			// The ordinal indexes the enum's current order. An index outside the enum throws here,
			// before the try, so no completion event is posted.
			final Globals.eDataTypes currentDataType = Globals.eDataTypes.values()[intent.getIntExtra(SLITTE_DATA_TYPE, 0)];
			boolean success = true;
			try
			{
				switch (currentDataType) {		
					case Tabs:
						// Integer.MIN_VALUE marks the absence of a single-tapp request, which
						// loads suffixes and then the full tapp list.
						final int tappId = intent.getIntExtra(EXTRA_TAPP_ID, Integer.MIN_VALUE);

						// Calling run() directly executes on this worker thread, so exceptions
						// reach the catch below and the steps finish before the event is posted.
						new Runnable() {

							@Override
							public void run() {
								if(tappId > Integer.MIN_VALUE)
								{
									m_sdcDataService.getTapp(tappId);
								}
								else
								{
									m_sdcDataService.getTappSuffixes();
									m_sdcDataService.getTapps();
								}
							}
						}.run();

						// The preference defaults to true, so the ticker is also fetched when
						// "first_start" was never written.
						if(Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true)) {
							m_sdcDataService.getLocationTicker();
						}
						break;
					case LocationSettings:
						new Runnable() {
							@Override
							public void run() {
								m_sdcDataService.getLocationSettings();
							}
						}.run();
						break;
					case DeviceSettings:

						new Runnable() {

							@Override
							public void run() {
								m_sdcDataService.getDeviceSettings();
							}
						}.run();

						break;
					case UserSettings:
						new Runnable() {

							@Override
							public void run() {
								m_sdcDataService.getUser();
							}
						}.run();

						break;
					case Settings:
						new Runnable() {
							@Override
							public void run() {
								m_sdcDataService.getLocationSettings();
							}
						}.run();

						new Runnable() {
							@Override
							public void run() {
								m_sdcDataService.getDeviceSettings();
							}
						}.run();

						// Push settings are saved only when the settings manager reports they are
						// not yet saved.
						if(!SettingsManager.getINSTANCE().isPushSaved())
						{
							new Runnable() {
								@Override
								public void run() {
									m_sdcDataService.savePushSettings();
								}
							}.run();
						}

						break;
					case PushRegistration:
						new Runnable() {

							@Override
							public void run() {
								m_sdcDataService.saveDeviceToken();
							}
						}.run();

						break;
					case Suffixes:
						new Runnable() {

							@Override
							public void run() {
								m_sdcDataService.getTappSuffixes();
							}
						}.run();

						break;
					case User:
						new Runnable() {

							@Override
							public void run() {

								m_sdcDataService.getUser();
								m_sdcDataService.getMyChaynsPush();
							}
						}.run();
	
						break;
					case All:
					case Ticker:
					case Album:
						new Runnable() {
							@Override
							public void run() {
								m_sdcDataService.getSlitteData(currentDataType);
							}
						}.run();
						break;
					// Types without a case post a completion event with success true.
					default:
						break;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Logger.e(ex.getMessage());
				success = false;
			}

			// Sent once for each data-type request, with success false if any step threw.
			EventBus.getInstance().post(new OnUpdateCompleteEvent(currentDataType, success));
		} else if (intent.hasExtra(SLITTE_SETTING)) {
			// This and the two branches below post no completion event, and their exceptions are
			// not caught here.
			m_sdcDataService.savePushSettings();
		} else if (intent.hasExtra(SLITTE_MYCHAYNS_PUSH)) {
			m_sdcDataService.saveMyChaynsPush();
		} else if (intent.hasExtra(GET_MYCHAYNS_PUSH)) {
			m_sdcDataService.getMyChaynsPush();
		}
	}
	@Subscribe
	public void onStopTransfer(OnStopDataTransferEvent event)
	{
		Logger.enter();
		// Forwards the stop to the connector that a running request may be using.
		m_sdcDataService.stopDataTransfer();
	}

	public static class DataIntentFactory {
		public static Intent createDataRequestIntent(Globals.eDataTypes dataType)
		{
			Logger.enter();
			Intent dataServiceIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
			
			// Stored as an ordinal, so it must match the enum order that onHandleIntent indexes.
			dataServiceIntent.putExtra(SlitteDataService.SLITTE_DATA_TYPE, dataType.ordinal());

			return dataServiceIntent;
		}

		public static Intent createTappRequest(int tappId) {
			Logger.enter();
			Intent dataServiceIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);

			dataServiceIntent.putExtra(SlitteDataService.SLITTE_DATA_TYPE, Globals.eDataTypes.Tabs.ordinal());
			// A tapp request reuses the Tabs type; the id selects a single getTapp call instead of
			// the full list.
			dataServiceIntent.putExtra(SlitteDataService.EXTRA_TAPP_ID, tappId);

			return dataServiceIntent;
		}

		public static Intent createDataRequestIntent(Globals.eDataTypes dataType, int areaId)
		{
			Intent dataServiceIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);

			dataServiceIntent.putExtra(SlitteDataService.SLITTE_DATA_TYPE, dataType.ordinal());
			// The area id is added alongside the data-type ordinal.
			dataServiceIntent.putExtra(SlitteDataService.EXTRA_CHAYNS_AREA_ID, areaId);
			return dataServiceIntent;
		}
	}
}
