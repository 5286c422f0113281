/*
 * Synchronizes app data with remote web services and keeps local copies of it: device, location
 * and user settings, tapp lists with their cover media, beacons, albums and ticker news. It also
 * uploads files and camera pictures. Typed calls go through the API client and are checked by the
 * generic checkResponse; JSON calls are built by createRequestObject, sent with the inherited
 * sendRequest and checked by the JSON overload of checkResponse. Results land in preferences,
 * database managers and files, and listeners learn of changes through EventBus events. Media
 * downloads run later on timers, the task executor or an Rx io thread, and the stored timestamp
 * for a media file is written only after that file is saved, so a failed download is tried again
 * on the next sync.
 */
package com.Renrivo.android.slitte.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.Image;
import com.Renrivo.android.chayns.api.models.Suffix;
import com.Renrivo.android.chayns.api.models.User;
import com.Renrivo.android.chayns.api.models.response.DeviceSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.LocationSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.MyChaynsPushResponse;
import com.Renrivo.android.chayns.api.models.response.TappSuffixesResponse;
import com.Renrivo.android.chayns.api.models.response.TappsResponse;
import com.Renrivo.android.chayns.api.models.response.UserResponse;
import com.Renrivo.android.chayns.api.network.ChaynsAPIClient;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.database.manager.DBGeneralManager;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.helpers.CoverImageHelper;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.AlbumImage;
import com.Renrivo.android.slitte.data.model.FileUploadResponse;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnActionbarLogoChanged;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent;
import com.Renrivo.android.slitte.events.OnTakeASelfie;
import com.Renrivo.android.slitte.json.beacon.JSONBeaconModel;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.network.data.ResponseStatusType;
import com.Renrivo.android.slitte.network.events.OnAlbumChangedEvent;
import com.Renrivo.android.slitte.network.events.OnRssChangedEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.network.events.OnUpdateAvailableEvent;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;
import com.Renrivo.android.slitte.service.ResourceService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SlitteDataConnector extends NetworkConnectorInterface
{
	/**
	 * Result of one JSON section handler. bError means an item could not be stored. bTableReset
	 * means a raised DB version wiped local tables, so the caller must request the data again.
	 * bTickerReload asks getSlitteData to fetch the ticker in a separate call.
	 */
	private class ErrorObject
	{
		boolean	bError		= false;
		boolean	bTableReset	= false;
		boolean	bTickerReload = false;

		public boolean isOK()
		{
			// A reset counts as not OK, so getSlitteData skips the remaining handlers and
			// re-requests instead of applying items against freshly wiped tables.
			return !bError && !bTableReset;
		}
	}

	/**
	 * One pending download of a tapp cover file. fileName picks the target file inside the tapp's
	 * cover folder. In startCoverDownload it also decides whether the item is streamed as a video
	 * and which CoverImageHelper timestamp setter records it.
	 */
	private class CoverDownloadModel {

		private String url;
		private String fileName;
		private int tappId;
		private int timestamp;

		public CoverDownloadModel(String url, int tappId, int timestamp, String fileName)
		{
			this.url = url;
			this.fileName = fileName;
			this.tappId = tappId;
			this.timestamp = timestamp;
		}

		public String getUrl()
		{
			return url;
		}

		public int getTappId()
		{
			return tappId;
		}

		public int getTimestamp()
		{
			return timestamp;
		}

		public String getFileName()
		{
			return fileName;
		}
	}

	/**
	 * Counts failed decode attempts in tryToDecode. sendTakenPicture resets it to 0 before each
	 * scaling, and tryToDecode gives up once it exceeds 4. It is an instance field, so concurrent
	 * picture uploads on one connector share the count.
	 */
	private int bitmapScaleTries = 0;

	/**
	 * Used to turn Image and User objects into JSON preference strings and back.
	 */
	private Gson	m_gson;
	/**
	 * Created once in the constructor with the web token current at that moment; updateAccessToken
	 * must be called whenever the login token changes.
	 */
	private ChaynsAPIClient m_apiClient;



	public SlitteDataConnector()
	{
		m_gson = new Gson();
        String appName;
		// The app-name suffix handed to the API client depends only on whether the configured
		// location id resource equals 378.
		if(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid) == 378)
		{
			appName = " mychayns";
		}
		else
		{
			appName = " chayns";
		}

		// The test-service preference is read only here, so toggling it later has no effect on
		// this instance's API client.
		m_apiClient = new ChaynsAPIClient(SlitteApp.getAppContext(), Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false),
				false, LoginManager.getInstance().getWebToken(), SlitteApp.getAppContext().getString(R.string.STR_LANGUAGE_NAME),
				SlitteApp.getInstallerSource(), appName);
	}


	/**
	 * Pushes the current login token into the existing API client, which otherwise keeps the token
	 * captured at construction.
	 */
	public void updateAccessToken()
	{
		m_apiClient.updateAccessToken(LoginManager.getInstance().getWebToken());
	}


	/**
	 * Logged-in users save push settings through the user endpoint, everyone else through the
	 * device endpoint. The saved flag is set only on HTTP 200 or 201; a null response or any other
	 * status leaves it unchanged. Nothing is sent when no push settings are held.
	 */
	public void savePushSettings()
	{
		if(SettingsManager.getINSTANCE().getPushSettings() != null)
		{
			Response response = null;

			if(LoginManager.getInstance().isLoggedIn())
			{
				response = m_apiClient.saveUserPushSettings(SettingsManager.getINSTANCE().getPushSettings());
			}
			else
			{
				response = m_apiClient.saveDevicePushSettings(SettingsManager.getINSTANCE().getPushSettings());
			}

			if(response != null && (response.getStatus() == 200 || response.getStatus() == 201))
			{
				SettingsManager.getINSTANCE().setPushSaved(true);
			}
		}
	}

	/**
	 * Sends push contents only when contents exist, the user is logged in and the site id built
	 * from two string resources equals a fixed value. In every other case the method returns
	 * without a request.
	 */
	public void saveMyChaynsPush()
	{
		if(MyChaynsPushManager.getINSTANCE().getMyChaynsPushContents() != null)
		{
			Response response = null;
			if(LoginManager.getInstance().isLoggedIn())
			{
				// The site id is split across two string resources and joined here before the
				// comparison.
				String siteid = SlitteApp.getAppContext().getString(R.string.site_id1) +
						SlitteApp.getAppContext().getString(R.string.site_id2);
				if (siteid.equalsIgnoreCase("6002108989"))
				{
					response = m_apiClient.saveMyChaynsPush(MyChaynsPushManager.getINSTANCE().getMyChaynsPushContents());
				}
				else
				{
					return;
				}
			}
		}
	}


	/**
	 * Registers the current messaging token; true only for HTTP 200 or 201, false for a null
	 * response or any other status.
	 */
	public boolean saveDeviceToken()
	{
		Response response = m_apiClient.saveDeviceToken(ChaynsFirebaseMessagingService.getTokenString(SlitteApp.getAppContext()));
		if(response != null && (response.getStatus() == 200 || response.getStatus() == 201))
		{
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Shares the instance lock with the other synchronized JSON calls, so only one of them runs at
	 * a time. Offline it returns code -1 with the no-connection text and sends nothing. Otherwise
	 * the server's status code and message are returned as they are, non-zero codes included. A
	 * missing ResponseStatus or any exception gives -1 with the account-block text.
	 */
	public synchronized ResponseStatus checkInUser()
	{
		Logger.enter();
		ResponseStatus responseStatus = new ResponseStatus();
		JSONObject jObj;
		if( !StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
		{
			Logger.e("No connection");
			responseStatus.setStatusCode( -1 );
			responseStatus.setStatusMessage( SlitteApp.getAppContext().getString( R.string.no_connection_dialog_text ) );
			return responseStatus;
		}
		try
		{
			jObj = new JSONObject();
			jObj.put("ReqData", this.getRequestData(true, Globals.eDataTypes.None));

			// Unlike the other JSON calls, this one goes to the order web service type.
			jObj = sendRequest( eWebServiceType.BARFORCE_ORDER, "SponsoredCheckIn", jObj, true );


			if( jObj != null && jObj.has( "ResponseStatus" ) )
			{
				ResponseStatus status = new ResponseStatus( jObj.getJSONObject("ResponseStatus"));
				if(status != null)
				{
					responseStatus.setStatusCode(status.getStatusCode());
					responseStatus.setStatusMessage(status.getStatusMessage());
					return responseStatus;
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		responseStatus.setStatusCode( -1 );
		responseStatus.setStatusMessage( SlitteApp.getAppContext().getString( R.string.account_block_card_dialog_text ) );
		return responseStatus;
	}

	/**
	 * Returns false offline, on a missing status, on any non-zero status code and on exceptions.
	 * The local news row and its image rows are deleted only after the server answers with status
	 * 0, so a failed call leaves the local entry in place.
	 */
	public synchronized boolean deleteTickerEntry(long id)
	{
		Logger.enter();

		if( !StaticMethods.hasNetworkConnection( SlitteApp.getAppContext() ) )
		{
			Logger.e("No connection");
			return false;
		}

		JSONObject jObj;
		try
		{
			jObj = new JSONObject();
			jObj.put( "ReqData", this.getRequestData( true, Globals.eDataTypes.None ) );
			jObj.put( "TickerID", id );


			jObj = sendRequest(NetworkConnectorInterface.eWebServiceType.BARFORCE, "DeleteLocationTicker", jObj, true);

			if( jObj != null && jObj.has( "ResponseStatus" ) )
			{
				ResponseStatus status = new ResponseStatus( jObj.getJSONObject("ResponseStatus"));
				if(status != null && status.getStatusCode() == 0)
				{
					// Rows are matched by the ticker id, which is also the news row id.
					DBNewsManager.getInstance().del("news", "_id=" + id);
					DBNewsManager.getInstance().del("news_images", "newsid=" + id);
					return true;
				}
			}
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns at once below API 18, where the platform has no Bluetooth LE scanning API. The
	 * request runs on the task executor, so the synchronized lock covers only the scheduling and
	 * the method returns before beacons arrive.
	 */
	public synchronized void getBeacons(final long _timestamp)
	{
		Logger.enter();

		if( Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN_MR2 )
		{
			return;
		}

		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject jObj = new JSONObject();
				try
				{
					// If building the request throws, the empty object created above is still
					// sent.
					jObj = createRequestObject( Globals.eDataTypes.None );
				} catch( Throwable e )
				{
					e.printStackTrace();
				}

				jObj = sendRequest(NetworkConnectorInterface.eWebServiceType.BARFORCE, "GetLocationBeacons", jObj, true);

				if(checkResponse(jObj))
				{
					if( jObj.has( "Beacons" ) )
					{
						JSONArray ar = null;
						try
						{
							ar = jObj.getJSONArray( "Beacons" );
						} catch( JSONException e )
						{
							e.printStackTrace();
						}
						if( ar != null )
						{
							JSONBeaconModel bm = null;
							ArrayList<JSONBeaconModel> beaconModels = new ArrayList<>();

							// Entries that fail to read or parse are skipped one by one; the rest
							// are still stored.
							for( int i = 0; i < ar.length(); i++ )
							{
								JSONObject jobj = null;
								try
								{
									jobj = ar.getJSONObject( i );
								} catch( JSONException e )
								{
									e.printStackTrace();
								}
								if( jobj != null )
								{
									bm = null;
									try
									{
										bm = new JSONBeaconModel( jobj );
									} catch( Exception e )
									{
										e.printStackTrace();
									}

									if( bm != null )
									{
										beaconModels.add( bm );
									}

								}

							}

							// The beacon timestamp is saved and scanning restarted only after the
							// database write succeeds. After a failed write the old timestamp
							// stays, so getLocationSettings asks for the beacons again on its next
							// run.
							if( DBBeaconManager.getInstance().addBeacons( beaconModels ) )
							{
								Preferences.setPreference( SlitteApp.getAppContext(), "PREF_BEACON_TIMESTAMP", _timestamp );
								BeaconHandler.getInstance().start( null );
							}
							else
							{
								Logger.e( "Beacons wurden nicht in die DB geschrieben" );
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Fetches only the ticker section. It returns true on success and false when the response
	 * check fails, when handleTicker reports an error, or when the data transfer was stopped. On a
	 * table reset it calls itself again. handleTicker has already stored the new DB version, so
	 * the second pass sees equal versions and takes the normal path.
	 */
	public synchronized boolean getLocationTicker()
	{
		Logger.enter();

		ErrorObject eo = new ErrorObject();

		JSONObject jObj = new JSONObject();

		try
		{
			jObj = createRequestObject(Globals.eDataTypes.Ticker);
		} catch (Throwable e)
		{
			e.printStackTrace();
		}

		jObj = sendRequest(NetworkConnectorInterface.eWebServiceType.BARFORCE, "GetLocationTicker", jObj, true);

		if(checkResponse(jObj))
		{
			// eo is still fresh here, so only the stop flag can skip the handler.
			if (eo.isOK() && !isDataTransferStoped())
			{
				eo = handleTicker(jObj);
			}
		}
		else
		{
			return false;
		}

		// A stopped transfer without an error skips the reset and success branches and reaches the
		// final false.
		if( eo.bError || isDataTransferStoped() )
		{
			if( eo.bError )
			{
				return false;
			}
		}
		else
		{
			if( eo.bTableReset )
			{
				eo.bTableReset = false;
				return this.getLocationTicker();
			}

			return true;
		}
		return false;
	}


	public void getDeviceSettings()
	{
		// The settings are stored only for a successful response; on failure the previously saved
		// device settings remain.
		DeviceSettingsResponse response = m_apiClient.getDeviceSettings();

		if(checkResponse(response))
		{
			SettingsManager.getINSTANCE().saveDeviceSettingsResponse(response);
		}

		return;
	}


	/**
	 * Returns false only when the response fails the check; otherwise true. Null data just stores
	 * the response. With data it handles, in order: beacons, action bar logo, splash branding
	 * image, splash image, title image, second layer image, title video, the resource service and
	 * the location language. It then stores the response and posts an update event. Each media
	 * download runs later on its own timer thread.
	 */
	public boolean getLocationSettings()
	{
		LocationSettingsResponse response = m_apiClient.getLocationSettings();


		if(checkResponse(response))
		{
			if(response.getData() != null)
			{
				// The beacon timestamp is stored as a long and cast to int here to compare it with
				// the settings timestamp.
				int lastBeaconTimeStamp = (int) Preferences.getPreference(SlitteApp.getAppContext(), "PREF_BEACON_TIMESTAMP", (long) 0);
				if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR2)
				{
					// getBeacons stores the new timestamp only after the beacons are in the
					// database, so this comparison fires again until that succeeds.
					if(SettingsManager.getINSTANCE().getBeaconTimestamp() > lastBeaconTimeStamp)
					{
						this.getBeacons(SettingsManager.getINSTANCE().getBeaconTimestamp());
					}
				}


				if(response.getData().getLogoImage() != null)
				{
					Image oldLogoImage = null;

					String json = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACTIONBAR_LOGO_IMAGE_DATA", null);
					if(json != null)
					{
						oldLogoImage = m_gson.fromJson(json, Image.class);
					}

					Image newLogoImage = response.getData().getLogoImage();

					// The new logo is stored when none was stored before or when its timestamp is
					// greater. Example: stored 100, new 120 stores and notifies; new 100 or 90
					// changes nothing.
					if(oldLogoImage == null && newLogoImage != null || (newLogoImage != null && newLogoImage.getTimestamp() > oldLogoImage.getTimestamp()))
					{
						Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ACTIONBAR_LOGO_IMAGE_DATA", m_gson.toJson(newLogoImage));

						EventBus.getInstance().post(new OnActionbarLogoChanged());
					}
				}
				else
				{
					// Without a logo in the response, the stored logo data is cleared and
					// listeners are told so the logo can be removed.
					Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ACTIONBAR_LOGO_IMAGE_DATA", null);
					EventBus.getInstance().post(new OnActionbarLogoChanged());
				}


				if(response.getData().getSplashBrandingImage() != null)
				{
					final int iOldBrandingSplashTimeStamp = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP", 0);
					final int iNewSplashBrandingTimeStamp = response.getData().getSplashBrandingImage().getTimestamp();
					final String strSplashBrandingUrl = response.getData().getSplashBrandingImage().getUrl();


					// A timestamp of 0 or an empty URL means the server has no branding image, so
					// the stored timestamp and the local file are removed.
					if(iNewSplashBrandingTimeStamp == 0 || TextUtils.isEmpty(strSplashBrandingUrl))
					{
						Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP");
						FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.SplashscreenBranding, "splashscreen_branding_image.png"));
					}
					else if(iNewSplashBrandingTimeStamp != iOldBrandingSplashTimeStamp && !TextUtils.isEmpty(strSplashBrandingUrl))
					{
						// Each download gets its own Timer thread and starts after 3 seconds. The
						// timestamp is stored only when loadImageFromServer succeeds, so a failed
						// download is tried again on the next sync.
						new Timer("SplashImage-Timer").schedule(new TimerTask()
						{
							@Override
							public void run() {
								if(loadImageFromServer(strSplashBrandingUrl, FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.SplashscreenBranding, "splashscreen_branding_image.png")))
								{
									Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP", iNewSplashBrandingTimeStamp);
								}
							}
						}, 3000);
					}
				}
				else
				{
					Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP");
					FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.SplashscreenBranding, "splashscreen_branding_image.png"));

				}




				if(response.getData().getSplashImage() != null)
				{
					final int iOldSplashTimeStamp = Preferences.getPreference(SlitteApp.getAppContext(), "splashscreen_picture_timestamp", 0);
					final int iNewSplashTimeStamp = response.getData().getSplashImage().getTimestamp();
					final String strSplashUrl = response.getData().getSplashImage().getUrl();


					// Same rules as the branding image: timestamp 0 or an empty URL removes the
					// stored image.
					if(iNewSplashTimeStamp == 0 || TextUtils.isEmpty(strSplashUrl))
					{
						Preferences.removePreference(SlitteApp.getAppContext(), "splashscreen_picture_timestamp");
						FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.SplashscreenImage, "splashscreen_image.png"));
					}
					else if(iNewSplashTimeStamp != iOldSplashTimeStamp && !TextUtils.isEmpty(strSplashUrl))
					{
						new Timer("SplashImage-Timer").schedule(new TimerTask()
						{
							@Override
							public void run() {
								if(loadImageFromServer(strSplashUrl, FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.SplashscreenImage, "splashscreen_image.png")))
								{
									Preferences.setPreference(SlitteApp.getAppContext(), "splashscreen_picture_timestamp", iNewSplashTimeStamp);
								}
							}
						}, 3000);
					}
				}
				else
				{
					Preferences.removePreference(SlitteApp.getAppContext(), "splashscreen_picture_timestamp");
					FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.SplashscreenImage, "splashscreen_image.png"));

				}


				if(response.getData().getTitleImage() != null)
				{
					int iOldTickerBackgroundImageTimeStamp = Preferences.getPreference(SlitteApp.getAppContext(), "background_picture_timestamp", 0);
					// When no timestamp is stored, the comparison uses the timestamp from the app
					// resources, so an image whose timestamp equals it is not downloaded.
					if(iOldTickerBackgroundImageTimeStamp == 0)
					{
						iOldTickerBackgroundImageTimeStamp = Integer.parseInt(SlitteApp.getAppContext().getString(R.string.background_picture_timestamp));
					}
					final int iNewTickerBackgroundImageTimeStamp = response.getData().getTitleImage().getTimestamp();
					final String strTickerBackgroundImageUrl = response.getData().getTitleImage().getUrl();

					if(iNewTickerBackgroundImageTimeStamp == 0 || TextUtils.isEmpty(strTickerBackgroundImageUrl))
					{
						Preferences.removePreference(SlitteApp.getAppContext(), "background_picture_timestamp");
						FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_image.png"));
					}
					else
					{
						if(iNewTickerBackgroundImageTimeStamp != iOldTickerBackgroundImageTimeStamp && !TextUtils.isEmpty(strTickerBackgroundImageUrl))
						{
							new Timer("TickerBackgroundImage-Timer").schedule(new TimerTask()
							{
								@Override
								public void run() {
									// The update event is posted after every download attempt,
									// even one that failed, so listeners reload whatever file is
									// present.
									if(loadImageFromServer(strTickerBackgroundImageUrl, FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_image.png")))
									{
										Preferences.setPreference(SlitteApp.getAppContext(), "background_picture_timestamp", iNewTickerBackgroundImageTimeStamp);
									}
									try
									{
										EventBus.getInstance().post(new OnBackgroundImageUpdate());
									}
									catch(RuntimeException e)
									{
										Log.d("OnBackgroundImageUpdate", "Could not update Background Image");
									}
									if (SlitteApp.isEmulator())
									{
										EventBus.getInstance().post(new OnTakeASelfie());
									}
								}
							}, 4000);


						}
					}
				}
				else if(Preferences.exists(SlitteApp.getAppContext(), "background_picture_timestamp"))
				{
					Preferences.removePreference(SlitteApp.getAppContext(), "background_picture_timestamp");
					FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_image.png"));
					EventBus.getInstance().post(new OnBackgroundImageUpdate());
				}


				if(response.getData().getSecondLayerImage() != null)
				{
					final int oldBackgroundSecondLayerPictureTimestamp = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP", 0);
					// A download starts when the timestamp differs and the URL is non-empty. When
					// the image is present but its URL is empty, nothing happens and the existing
					// file stays.
					if(oldBackgroundSecondLayerPictureTimestamp != response.getData().getSecondLayerImage().getTimestamp() && !TextUtils.isEmpty(response.getData().getSecondLayerImage().getUrl()))
					{
						final String url = response.getData().getSecondLayerImage().getUrl();
						final int newTimestamp = response.getData().getSecondLayerImage().getTimestamp();
						new Timer("SecondLayerImage-Timer").schedule(new TimerTask()
						{
							@Override
							public void run() {
								if(loadImageFromServer(url, FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage,
										"background_second_layer.png")))
								{
									Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP", newTimestamp);
								}
								EventBus.getInstance().post(new OnBackgroundImageUpdate());
							}
						}, 4000);
					}
				}
				else if(Preferences.exists(SlitteApp.getAppContext(), "PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP"))
				{
					FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage,
							"background_second_layer.png"));
					// The preference is removed after the file, so the exists check above keeps
					// retrying the deletion until both are done.
					Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP");
					EventBus.getInstance().post(new OnBackgroundImageUpdate());
				}

				if(response.getData().getTitleVideo() != null)
				{
					final int oldTitleVideoPictureTimestamp = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_TITLE_VIDEO_TIMESTAMP", 0);
					// Videos are streamed here directly rather than through loadImageFromServer.
					if(oldTitleVideoPictureTimestamp != response.getData().getTitleVideo().getTimestamp() && !TextUtils.isEmpty(response.getData().getTitleVideo().getUrl()))
					{
						final String strUrl = response.getData().getTitleVideo().getUrl();
						final int newTimestamp = response.getData().getTitleVideo().getTimestamp();
						new Timer("TitleVideo-Timer").schedule(new TimerTask()
						{
							@Override
							public void run() {
								long time = System.currentTimeMillis();
								InputStream input = null;
								try
								{
									URL url = new URL(strUrl);
									HttpURLConnection c = (HttpURLConnection) url.openConnection();
									c.connect();
									// Any status other than 200 skips saving, so the stored
									// timestamp stays old and the next sync tries again.
									if (c.getResponseCode() == HttpURLConnection.HTTP_OK)
									{
										input = c.getInputStream();
										input = new BufferedInputStream(input, 1024*5);
										// Saving to a temp file and renaming means a partly
										// written download never replaces the current video. The
										// timestamp and the event are written only after the
										// rename succeeds.
										if(FileManager.saveFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_title_video_temp.mp4"), input))
										{
											if(FileManager.renameFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_title_video_temp.mp4"),
													FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_title_video.mp4")))
											{
												Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_TITLE_VIDEO_TIMESTAMP", newTimestamp);
												EventBus.getInstance().post(new OnBackgroundImageUpdate(true));
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (input != null)
									{
										try
										{
											input.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
								// Logs the elapsed download time at error level on every run,
								// successful or not.
								Log.e("VideoDownload", "Time: " + (System.currentTimeMillis()-time) + " ms");
							}
						}, 4000);
					}
				}
				else if(Preferences.exists(SlitteApp.getAppContext(), "PREFERENCES_TITLE_VIDEO_TIMESTAMP"))
				{
					FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage,
							"background_title_video.mp4"));
					Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_TITLE_VIDEO_TIMESTAMP");
					EventBus.getInstance().post(new OnBackgroundImageUpdate(true));
				}

				try
				{
					// The flag passed to the builder is the opposite of isResourceCaching: true
					// when caching is off.
					if(response.getData().isResourceCaching())
					{
						SlitteApp.getAppContext().startService(ResourceService.Builder.build(false));
					}
					else
					{
						SlitteApp.getAppContext().startService(ResourceService.Builder.build(true));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// Worked example: stored location language "de", response "en", no custom user
				// locale gives a change, stores "en" and restarts. With a custom user locale "fr",
				// "en" is still stored but no restart happens because the user's choice wins.
				boolean bLocaleChanged = false;
				String locationLangauge = "";
				if(response.getData().getLanguage() != null)
				{
					locationLangauge = response.getData().getLanguage();
				}
				String OldCustomLanguage = SettingsManager.getINSTANCE().getLocationLanguage();
				String customUserLanguage = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_CUSTOM_USER_LOCALE", "");
				if(!TextUtils.isEmpty(locationLangauge) || !TextUtils.isEmpty(OldCustomLanguage))
				{
					if(!locationLangauge.equals(OldCustomLanguage) && TextUtils.isEmpty(customUserLanguage))
					{
						//Location language changed:
						bLocaleChanged = true;
					}
					if(TextUtils.isEmpty(locationLangauge))
					{
						Preferences.removePreference(SlitteApp.getAppContext(), "PREF_CUSTOM_LOCATION_LOCALE");
					}
					else if(!locationLangauge.equals(OldCustomLanguage))
					{
						Preferences.setPreference(SlitteApp.getAppContext(), "PREF_CUSTOM_LOCATION_LOCALE", locationLangauge);
					}
					if(bLocaleChanged)
					{
						// The response is stored before the restart so that the restarted app
						// reads the new language.
						SettingsManager.getINSTANCE().saveLocationSetttingsResponse(response);
						StaticMethods.restartApp();
					}
				}

				// The response is stored here on every path with data, including after a restart
				// was requested.
				SettingsManager.getINSTANCE().saveLocationSetttingsResponse(response);



				EventBus.getInstance().post(new OnUpdateAvailableEvent());
			}
			else
			{
				SettingsManager.getINSTANCE().saveLocationSetttingsResponse(response);
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Does nothing when logged out. On a successful response with data it stores the user, push
	 * settings and access groups, refreshes the user image and applies the user language, which
	 * may restart the app.
	 */
	public void getUser()
	{
		if(!LoginManager.getInstance().isLoggedIn())
		{
			return;
		}

		UserResponse response = m_apiClient.getUser();

		if(checkResponse(response))
		{
			if(response.getData() != null)
			{
				// The previous user is read before it is overwritten so its image timestamp can be
				// compared below. On a first run no user is stored and the image check treats
				// oldUser as null.
				User oldUser = m_gson.fromJson(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SAVED_USER", ""), User.class);
				Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SAVED_USER", m_gson.toJson(response.getData()));

				SettingsManager.getINSTANCE().saveUserPushSettings(response.getData().getPushSettings());

				//Create UAC-Groups
				if(response.getData().getUacGroups() != null && response.getData().getUacGroups().size() > 0)
				{
					ArrayList<com.Renrivo.android.sdk.login.tobit.models.UACGroup> uacGroupNew = new ArrayList<>();
					ArrayList<com.Renrivo.android.sdk.login.tobit.models.UACGroup> uacGroupOld = LoginManager.getInstance().getTobitSession().getUACGroups();
					boolean bRefreshTabs = false;
					// The group list is rebuilt from the response, and tabs are refreshed only if
					// some received group id is not in the old list. Example: old {1, 2}, new {1,
					// 3} refreshes because 3 is new; old {1, 2}, new {1} does not, since only
					// removals happened.
					for(int j = 0; j < response.getData().getUacGroups().size(); j++)
					{
						boolean found = false;
						if(uacGroupOld != null)
						{
							for(int i = 0; i < uacGroupOld.size(); i++)
							{
								if(uacGroupOld.get(i).getGroupID() == response.getData().getUacGroups().get(j).getId())
								{
									found = true;
									break;
								}
							}
						}
						if(!found)
						{
							bRefreshTabs = true;
						}

						uacGroupNew.add(new com.Renrivo.android.sdk.login.tobit.models.UACGroup(response.getData().getUacGroups().get(j).getId(), response.getData().getUacGroups().get(j).getName(), true));
					}
					LoginManager.getInstance().getTobitSession().setUACGroups(uacGroupNew);

					if(bRefreshTabs)
					{
						EventBus.getInstance().post(new OnTabsChangedEvent(false, false));
					}
				}
				else if(LoginManager.getInstance().getTobitSession().getUACGroups() != null) //Refresh Tabs when uac groups changed
				{
					LoginManager.getInstance().getTobitSession().setUACGroups(null);
					EventBus.getInstance().post(new OnTabsChangedEvent(false, false));
				}


				if(response.getData().getImage() != null)
				{
					// The image is downloaded when there is no previous user or image, when the
					// new timestamp is greater, or when the local file is missing, and only if the
					// URL is non-empty. The missing-file test repairs a deleted cache even when
					// timestamps match.
					if((oldUser == null || oldUser.getImage() == null
							|| oldUser.getImage().getTimestamp() < response.getData().getImage().getTimestamp()
							|| !FileManager.existsFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.chaynsUserImage, "userimage.jpg")))
							&& !TextUtils.isEmpty(response.getData().getImage().getUrl()))
					{
						final String strUrl = response.getData().getImage().getUrl();

						new Timer("UserImage-Timer").schedule(new TimerTask()
						{
							@Override
							public void run() {
								long time = System.currentTimeMillis();
								InputStream input = null;
								try
								{
									URL url = new URL(strUrl);
									HttpURLConnection c = (HttpURLConnection) url.openConnection();
									// Caching is turned off so a replaced image at the same URL is
									// fetched fresh.
									c.setUseCaches(false);
									c.connect();
									if (c.getResponseCode() == HttpURLConnection.HTTP_OK)
									{
										input = c.getInputStream();
										input = new BufferedInputStream(input, 1024*5);
										// Written to a temp name and then renamed, so listeners
										// never see a half-written userimage.jpg.
										if(FileManager.saveFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.chaynsUserImage, "userimage_tmp.jpg"), input))
										{
											if(FileManager.renameFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.chaynsUserImage, "userimage_tmp.jpg"),
													FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.chaynsUserImage, "userimage.jpg")))
											{
												EventBus.getInstance().post(new OnUserImageChanged(true));
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (input != null)
									{
										try {
											input.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
								Log.e("UserImageDownload", "Time: " + (System.currentTimeMillis()-time) + " ms");
							}
						}, 1000);
					}
				}
				else if(oldUser != null && oldUser.getImage() != null && response.getData().getImage() == null)
				{
					FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.chaynsUserImage,
							"userimage.jpg"));
					EventBus.getInstance().post(new OnUserImageChanged());
					FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.chaynsUserImage, "userimage.jpg"));
				}

				// Worked example: user language "en", no custom locale and location language "de"
				// gives a restart and stores "en" as the custom locale. On the next sync "en"
				// matches that custom locale, so no further restart happens.
				boolean bLocaleChanged = false;
				String monbranchUser = response.getData().getLanguage();
				String customLanguage = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_CUSTOM_USER_LOCALE", null);
				String customLocationLanguage = SettingsManager.getINSTANCE().getLocationLanguage();
				if(!TextUtils.isEmpty(monbranchUser) || !TextUtils.isEmpty(customLanguage))
				{
					// Restart unless the user language matches the custom language (or the location language if none is set)
					if(!(!TextUtils.isEmpty(customLanguage) && Objects.equals(monbranchUser, customLanguage) || (TextUtils.isEmpty(customLanguage) && Objects.equals(monbranchUser, customLocationLanguage))))
					{
						bLocaleChanged = true;
					}
					// An empty user language removes the custom locale, so the location language
					// applies again.
					if(TextUtils.isEmpty(monbranchUser))
					{
						Preferences.removePreference(SlitteApp.getAppContext(), "PREF_CUSTOM_USER_LOCALE");
					}
					else if(!monbranchUser.equals(customLanguage))
					{
						Preferences.setPreference(SlitteApp.getAppContext(), "PREF_CUSTOM_USER_LOCALE", monbranchUser);
					}
					if(bLocaleChanged)
					{
						StaticMethods.restartApp();
					}
				}

			}
		}
	}

	/**
	 * Merges one tapp into the stored list through saveSingleResponse and tells listeners the tabs
	 * changed; failures and empty data change nothing.
	 */
	public void getTapp(int tappID)
	{
		TappsResponse response = m_apiClient.getTapp(tappID);
		if(checkResponse(response))
		{
			if(response.getData() != null)
			{
				TabManager.getINSTANCE().saveSingleResponse(response);
				EventBus.getInstance().post(new OnTabsChangedEvent(false, false));
			}
		}
	}

	/**
	 * Skipped on product devices. The stored tapp timestamp is sent so the server can answer with
	 * changes only; handleTapps applies the result.
	 */
	public void getTapps()
	{
		if(SlitteApp.isProductDevice())
		{
			return;
		}
		int timestamp = TabManager.getINSTANCE().getTimestamp();
		TappsResponse response = m_apiClient.getTapps(timestamp);
		this.handleTapps(response);
	}

	/**
	 * Skipped on product devices; uses the same stored tapp timestamp as getTapps.
	 */
	public void getTappSuffixes()
	{
		if(SlitteApp.isProductDevice())
		{
			return;
		}
		int timestamp = TabManager.getINSTANCE().getTimestamp();
		TappSuffixesResponse response = m_apiClient.getTappSuffixes(timestamp);
		this.handleTappsSuffix(response);
	}

	/**
	 * Null entries are dropped. On failure or with no data the suffix list is still replaced, with
	 * an empty list.
	 */
	private void handleTappsSuffix(TappSuffixesResponse response)
	{
		ArrayList<Suffix> arrayList = new ArrayList<>();

		if(checkResponse(response))
		{
			if(response.getData() != null)
			{
				if(response.getData().size() > 0)
				{

					for(int i = 0; i < response.getData().size(); i++)
					{
						if(response.getData().get(i) != null)
						{
							arrayList.add(response.getData().get(i));
						}
					}
				}
			}
		}
		TabManager.getINSTANCE().setSuffixes(arrayList);
	}

	/**
	 * Returns null on product devices; otherwise the raw response, which is not stored here.
	 */
	public TappSuffixesResponse getTappSuffix(int tappId)
	{
		if(SlitteApp.isProductDevice())
		{
			return null;
		}

		return m_apiClient.getTappSuffix(tappId);
	}

	/**
	 * oldTabs is captured before saveResponse so tapps missing from the new list can be found. On
	 * success it queues cover downloads whose timestamps differ from the stored ones and deletes
	 * media the server dropped. On failure it re-checks the old tapps' covers, so earlier failed
	 * downloads are retried. The tapp timestamp is advanced only after all queued downloads
	 * succeed, or at once when none were queued.
	 */
	private void handleTapps(TappsResponse response)
	{
		Queue<CoverDownloadModel> downloadQueue = new LinkedList<>();
		final ArrayList<com.Renrivo.android.slitte.data.model.Tab> oldTabs = TabManager.getINSTANCE().getTapps();

		if(checkResponse(response))
		{
			if(response.getData() != null)
			{
				TabManager.getINSTANCE().saveResponse(response, false);
				if(response.getData().size() > 0)
				{
					// Read after saveResponse, so arrayListOld holds the merged list, not the
					// pre-save one.
					ArrayList<com.Renrivo.android.slitte.data.model.Tab> arrayListOld = TabManager.getINSTANCE().getTapps();

					if(arrayListOld != null)
					{
						for(Tab tapp : arrayListOld)
						{
							if(tapp.getCover() != null)
							{
								//Title image
								if(tapp.getCover().getTitleImage() != null && !TextUtils.isEmpty(tapp.getCover().getTitleImage().getUrl()))
								{
									final int oldTappTitleImageTimestamp = CoverImageHelper.getTitleImageTimestamp(tapp.getTappID());
									// Any mismatch queues a download, so -1 from an earlier
									// removal or a never-set value also leads to a download.
									if(tapp.getCover().getTitleImage().getTimestamp() != oldTappTitleImageTimestamp)
									{
										String url = tapp.getCover().getTitleImage().getUrl();
										int tappID = tapp.getTappID();
										int timestamp1 = tapp.getCover().getTitleImage().getTimestamp();
										downloadQueue.add(new CoverDownloadModel(url, tappID, timestamp1, "background_image.png"));
									}
								}
								else
								{
									CoverImageHelper.deleteTitleImageFile(tapp.getTappID());
									// -1 records that this tapp has no title image, so a later
									// cover with any real timestamp is downloaded.
									CoverImageHelper.setTitleImageTimestamp(tapp.getTappID(), -1, true);
								}


								//Title second layer
								if(tapp.getCover().getSecondLayerImage() != null && !TextUtils.isEmpty(tapp.getCover().getSecondLayerImage().getUrl()))
								{
									final int oldTappTitleSecondLayerTimestamp = CoverImageHelper.getTitleSecondLayerTimestamp(tapp.getTappID());
									if(tapp.getCover().getSecondLayerImage().getTimestamp() != oldTappTitleSecondLayerTimestamp)
									{
										String url = tapp.getCover().getSecondLayerImage().getUrl();
										int tappID = tapp.getTappID();
										int timestamp2 = tapp.getCover().getSecondLayerImage().getTimestamp();
										downloadQueue.add(new CoverDownloadModel(url, tappID, timestamp2, "background_second_layer.png"));
									}
								}
								else
								{
									CoverImageHelper.deleteTitleSecondLayerFile(tapp.getTappID());
									CoverImageHelper.setTitleSecondLayerTimestamp(tapp.getTappID(), -1, true);
								}

								//Title video
								if(tapp.getCover().getTitleVideo() != null && !TextUtils.isEmpty(tapp.getCover().getTitleVideo().getUrl()))
								{
									final int oldTappTitleVideoTimestamp = CoverImageHelper.getTitleVideoTimestamp(tapp.getTappID());
									if(tapp.getCover().getTitleVideo().getTimestamp() != oldTappTitleVideoTimestamp)
									{

										String url = tapp.getCover().getTitleVideo().getUrl();
										int tappID = tapp.getTappID();
										int timestamp2 = tapp.getCover().getTitleVideo().getTimestamp();

										downloadQueue.add(new CoverDownloadModel(url, tappID, timestamp2, "background_title_video.mp4"));
									}
								}
								else
								{
									CoverImageHelper.deleteTitleVideoFile(tapp.getTappID());
									CoverImageHelper.setTitleVideoTimestamp(tapp.getTappID(), -1, true);
								}
							}
							else
							{
								// A tapp without a cover loses its whole cover folder, and all
								// three timestamps are reset to -1.
								FileManager.deleteDirectory(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.TappCover, "", String.valueOf(tapp.getTappID())));
								CoverImageHelper.setTitleImageTimestamp(tapp.getTappID(), -1, true);
								CoverImageHelper.setTitleVideoTimestamp(tapp.getTappID(), -1, true);
								CoverImageHelper.setTitleSecondLayerTimestamp(tapp.getTappID(), -1, true);
							}


						}
					}

					if(oldTabs != null)
					{
						for(Tab tapp : oldTabs)
						{
							//Delete cover images of tapps which are no longer available
							if(!Stream.of(arrayListOld).anyMatch(t -> t.getTappID() == tapp.getTappID()))
							{
								FileManager.deleteDirectory(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.TappCover, "", String.valueOf(tapp.getTappID())));
								CoverImageHelper.setTitleImageTimestamp(tapp.getTappID(), -1, true);
								CoverImageHelper.setTitleVideoTimestamp(tapp.getTappID(), -1, true);
								CoverImageHelper.setTitleSecondLayerTimestamp(tapp.getTappID(), -1, true);
							}
						}
					}



				}

				// Posted whenever data is present, even when the list is empty.
				EventBus.getInstance().post(new OnTabsChangedEvent(false, false));
			}
		}
		else
		{
			// The request failed, so the tapp list is left as it is. Only the cover check runs
			// again, to retry downloads still pending from earlier syncs.
			if(oldTabs != null)
			{
				for(Tab oldTapp : oldTabs)
				{
					if(oldTapp.getCover() != null)
					{
						//Title image
						if(oldTapp.getCover().getTitleImage() != null && !TextUtils.isEmpty(oldTapp.getCover().getTitleImage().getUrl()))
						{
							final int oldTappTitleImageTimestamp = CoverImageHelper.getTitleImageTimestamp(oldTapp.getTappID());
							if(oldTapp.getCover().getTitleImage().getTimestamp() != oldTappTitleImageTimestamp)
							{
								String url = oldTapp.getCover().getTitleImage().getUrl();
								int tappID = oldTapp.getTappID();
								int timestamp1 = oldTapp.getCover().getTitleImage().getTimestamp();
								downloadQueue.add(new CoverDownloadModel(url, tappID, timestamp1, "background_image.png"));
							}
						}
						else
						{
							CoverImageHelper.deleteTitleImageFile(oldTapp.getTappID());
							CoverImageHelper.setTitleImageTimestamp(oldTapp.getTappID(), -1, true);
						}


						//Title second layer
						if(oldTapp.getCover().getSecondLayerImage() != null && !TextUtils.isEmpty(oldTapp.getCover().getSecondLayerImage().getUrl()))
						{
							final int oldTappTitleSecondLayerTimestamp = CoverImageHelper.getTitleSecondLayerTimestamp(oldTapp.getTappID());
							if(oldTapp.getCover().getSecondLayerImage().getTimestamp() != oldTappTitleSecondLayerTimestamp)
							{
								String url = oldTapp.getCover().getSecondLayerImage().getUrl();
								int tappID = oldTapp.getTappID();
								int timestamp2 = oldTapp.getCover().getSecondLayerImage().getTimestamp();
								downloadQueue.add(new CoverDownloadModel(url, tappID, timestamp2, "background_second_layer.png"));
							}
						}
						else
						{
							CoverImageHelper.deleteTitleSecondLayerFile(oldTapp.getTappID());
							CoverImageHelper.setTitleSecondLayerTimestamp(oldTapp.getTappID(), -1, true);
						}

						//Title video
						if(oldTapp.getCover().getTitleVideo() != null && !TextUtils.isEmpty(oldTapp.getCover().getTitleVideo().getUrl()))
						{
							final int oldTappTitleVideoTimestamp = CoverImageHelper.getTitleVideoTimestamp(oldTapp.getTappID());
							if(oldTapp.getCover().getTitleVideo().getTimestamp() != oldTappTitleVideoTimestamp)
							{
								String url = oldTapp.getCover().getTitleVideo().getUrl();
								int tappID = oldTapp.getTappID();
								int timestamp2 = oldTapp.getCover().getTitleVideo().getTimestamp();
								downloadQueue.add(new CoverDownloadModel(url, tappID, timestamp2, "background_title_video.mp4"));
							}
						}
						else
						{
							CoverImageHelper.deleteTitleVideoFile(oldTapp.getTappID());
							CoverImageHelper.setTitleVideoTimestamp(oldTapp.getTappID(), -1, true);
						}
					}
				}
			}
		}


		// Taken before the downloads start; it is -1 when there was no response at all.
		final int receivedTimestamp = response != null ? response.getTimestamp() : -1;
		if(downloadQueue.size() > 0)
		{
			// The downloads run on an io thread and the results are observed on the main thread.
			// Per-item results are ignored. An error only prints, so the tapp timestamp stays old
			// and the next getTapps asks for the same changes again, which re-queues the failed
			// covers.
			startCoverDownload(downloadQueue)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(c -> {

					},
					e -> {
						e.printStackTrace();
					},
					() -> {
						TabManager.getINSTANCE().setTimestamp(receivedTimestamp);
					});
		}
		else if(checkResponse(response))
		{
			if(response.getData() != null)
			{
				TabManager.getINSTANCE().setTimestamp(receivedTimestamp);
			}
		}

	}

	/**
	 * Runs only for a logged-in user when the configured location id resource equals 378. The icon
	 * for each entry is downloaded on the calling thread, one after another, and saved under its
	 * site id. A failed response hands control to continueOnResponseError.
	 */
	public void getMyChaynsPush()
	{
		MyChaynsPushResponse response;
		if(LoginManager.getInstance().isLoggedIn())
		{
			if(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid) == 378)
			{
				response = m_apiClient.getMyChaynsPush(0);
			}
			else
			{
				return;
			}

			if(checkResponse(response))
			{
				MyChaynsPushManager.getINSTANCE().saveMyChaynsPushResponse(response);

				if(response.getData() != null && response.getData().size() > 0)
				{
					for(int i = 0; i < response.getData().size(); i++)
					{
						final String urlString = response.getData().get(i).getIconUrl();
						final String siteId = response.getData().get(i).getSiteId();
						InputStream input = null;
						try
						{
							URL url = new URL(urlString);
							HttpURLConnection c = (HttpURLConnection) url.openConnection();
							c.setUseCaches(false);
							c.connect();
							if (c.getResponseCode() == HttpURLConnection.HTTP_OK)
							{
								input = c.getInputStream();
								input = new BufferedInputStream(input, 1024*5);
								// Every icon uses the same temp file name; this is safe only
								// because the loop downloads strictly in sequence.
								if(FileManager.saveFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.MyChaynsPushIcon, "userimage_tmp.jpg"), input))
								{
									if(FileManager.renameFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.MyChaynsPushIcon, "userimage_tmp.jpg"),
											FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.MyChaynsPushIcon, siteId)))
									{
										// An event is posted for each icon that was saved and
										// renamed successfully.
										EventBus.getInstance().post(new OnUserImageChanged(true));
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (input != null)
							{
								try {
									input.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			else
			{
				MyChaynsPushManager.getINSTANCE().continueOnResponseError();
			}
		}
	}

	/**
	 * Null-safe success check shared by all typed API responses.
	 */
	private <T extends BaseResponse> boolean checkResponse(T response)
	{
		return response != null && response.isSuccess();
	}

	/**
	 * Ticker requests go straight to getLocationTicker. Otherwise it runs DB version, albums and
	 * ticker handling in that order. Each step is skipped once a previous one is not OK or the
	 * transfer was stopped. A table reset makes it call itself again with the same type; since the
	 * handlers already stored the new versions, the second pass does not reset again.
	 */
	public synchronized boolean getSlitteData(Globals.eDataTypes eDataType)
	{
		Logger.enter("DataType: " + eDataType.toString());

		if(eDataType == Globals.eDataTypes.Ticker)
		{
			// The instance lock is reentrant, so calling another synchronized method of this
			// object here does not block.
			return getLocationTicker();
		}

		ErrorObject eo = new ErrorObject();

		JSONObject jObj = createRequestObject(eDataType);

		jObj = sendRequest(NetworkConnectorInterface.eWebServiceType.BARFORCE, "GetSlitteData", jObj, true);

		if(checkResponse(jObj))
		{
			eo = handleDBVersion(jObj);
			if (eo.isOK() && !isDataTransferStoped())
			{
				eo = handleAlbums(jObj);
			}
			if (eo.isOK() && !isDataTransferStoped())
			{
				eo = handleTicker(jObj);
			}

			// The separate ticker fetch runs only when all handlers succeeded; its result is not
			// used for this method's return value.
			if( eo.isOK() && eo.bTickerReload )
			{
				this.getSlitteData( Globals.eDataTypes.Ticker );
			}

		}
		else
		{
			return false;
		}

		if( eo.bError || isDataTransferStoped() )
		{
			if( eo.bError )
			{
				return false;
			}
		}
		else
		{
			if( eo.bTableReset )
			{
				eo.bTableReset = false;
				return this.getSlitteData(eDataType);
			}

			return true;
		}
		return false;
	}

	/**
	 * Funktion zum verarbeiten und speichern der Album Daten.
	 * @param _jObj Json Objekt mit den Anfrage Daten
	 * @return Gibt ein Error Object zurück (Zeigt den Fehler. Wenn keiner dann ist die Verarbeitung erfolgreich abgegchlossen)
	 */
	private ErrorObject handleAlbums( JSONObject _jObj )
	{
		ErrorObject eo = new ErrorObject();
		long timestamp = -1;
		if( !_jObj.isNull( "LocationAlbums" ) )
		{
			JSONObject jObjAlbums = _jObj.optJSONObject( "LocationAlbums" );

			// Keine der Angeforderten Daten vorhanden
			if( jObjAlbums == null )
			{
				return eo;
			}

			// Default when the response carries no TimeStamp: the stored timestamp, or -1 if none
			// was stored.
			timestamp = Preferences.getPreference( SlitteApp.getAppContext(), "PREF_ALBUMS_TIMESTAMP", (long)-1 );

			if( jObjAlbums.has( "TimeStamp" ) )
			{
				timestamp = jObjAlbums.optLong( "TimeStamp" );
			}

			String tmpSortType = jObjAlbums.optString( "SortingColumn" );
			if( tmpSortType != null && tmpSortType.equals( "CreatedTime" ) )
			{
				Preferences.setPreference( SlitteApp.getAppContext(), "PREF_ALBUM_SORT_TYPE", Album.eAlbumSortTypes.CREATED_TIME.ordinal() );
			}
			else
			{
				Preferences.setPreference( SlitteApp.getAppContext(), "PREF_ALBUM_SORT_TYPE", Album.eAlbumSortTypes.UPDATED_TIME.ordinal() );
			}

			int oldDBVersion = Preferences.getPreference( SlitteApp.getAppContext(), "dbversion_albums", 0 );
			int newDBVersion = jObjAlbums.optInt( "DBVersion" );

			// The first version seen becomes the baseline without a reset, so a new install does
			// not wipe tables.
			if( oldDBVersion == 0 )
			{
				oldDBVersion = newDBVersion;
				Preferences.setPreference( SlitteApp.getAppContext(), "dbversion_albums", newDBVersion );
			}

			// A raised version wipes album rows and image files; the items of this response are
			// ignored because the caller requests again.
			if( newDBVersion > oldDBVersion )
			{
				DBGeneralManager.getInstance().deleteTable( "albums" );
				DBGeneralManager.getInstance().deleteTable( "albumimages" );
				FileManager.deleteDirectory( FileManager.getAppPath( SlitteApp.getAppContext() ) + "/images/albumimages" );
				Preferences.setPreference( SlitteApp.getAppContext(), "dbversion_albums", newDBVersion );
				eo.bTableReset = true;
			}
			else
			{

				JSONArray jArrayItems = jObjAlbums.optJSONArray( "Items" );
				if( jArrayItems != null && jArrayItems.length() > 0 )
				{
					for( int i = 0; i < jArrayItems.length(); i++ )
					{
						// A stop request ends the loop; albums handled so far stay stored.
						if( isDataTransferStoped() )
						{
							break;
						}

						JSONObject jItem = jArrayItems.optJSONObject( i );

						long albumID = jItem.optLong( "AlbumID" );
						if( jItem.has( "Deleted" ) && jItem.optInt( "Deleted" ) > 0 )
						{
							// The image list is read before the rows are deleted, because the file
							// paths are needed afterwards to remove the files.
							ArrayList< AlbumImage > images = DBAlbumsManager.getInstance().getAlbumImages( albumID );

							DBAlbumsManager.getInstance().deleteAlbum( albumID );
							DBAlbumsManager.getInstance().deleteImages( albumID );

							if( images != null )
							{
								for( AlbumImage image : images )
								{
									if( image != null )
									{
										AlbumImage.deleteImages( image.getSource(), image.getThumbnail() );
									}
								}
							}
						}
						else
						{
							// The first album that cannot be stored sets the error flag and ends
							// the loop.
							if( !DBAlbumsManager.getInstance().addAlbum( jItem, false ) )
							{
								eo.bError = true;
								break;
							}
						}

					}
					EventBus.getInstance().post( new OnAlbumChangedEvent() );
				}
			}

			Preferences.setPreference( SlitteApp.getAppContext(), "PREF_ALBUMS_TIMESTAMP", (!eo.bTableReset && timestamp > 0 ? timestamp : 0) );
		}
		return eo;
	}

	/**
	 * Mirrors handleAlbums for news. A raised version clears the per-tapp timestamps, news rows
	 * and news images and asks for a reset. Otherwise it applies each item and keeps a map from
	 * tapp id to the latest news timestamp. createRequestObject sends that map back so the server
	 * can answer with changes only.
	 */
	private ErrorObject handleTicker( JSONObject _jObj )
	{
		ErrorObject eo = new ErrorObject();

		if( !_jObj.isNull( "LocationTicker" ) )
		{
			JSONObject jObj = _jObj.optJSONObject( "LocationTicker" );

			// Keine der Angeforderten Daten vorhanden
			if( jObj == null )
			{
				return eo;
			}

			int oldDBVersion = Preferences.getPreference( SlitteApp.getAppContext(), "dbversion_ticker", 0 );
			int newDBVersion = jObj.optInt( "DBVersion" );

			if( oldDBVersion == 0 )
			{
				oldDBVersion = newDBVersion;
				Preferences.setPreference( SlitteApp.getAppContext(), "dbversion_ticker", newDBVersion );
			}

			if( newDBVersion > oldDBVersion )
			{
				// delete timestamps
				Preferences.setPreference( SlitteApp.getAppContext(), "PREF_RSS_TAPPS_TIMESTAMPS", null );

				DBGeneralManager.getInstance().deleteTable( "news" );
				DBGeneralManager.getInstance().deleteTable( "news_images" );
				FileManager.deleteDirectory( FileManager.getAppPath( SlitteApp.getAppContext() ) + "/images/newsimages" );
				Preferences.setPreference( SlitteApp.getAppContext(), "dbversion_ticker", newDBVersion );
				eo.bTableReset = true;
			}
			else
			{
				// Save timestamps from service call
				Gson gson = new Gson();
				// The map is stored as a JSON string. When it is missing or unreadable, the fresh
				// map below is used.
				HashMap< Integer, Long > timestampMap = gson.fromJson( Preferences.getPreference( SlitteApp.getAppContext(), "PREF_RSS_TAPPS_TIMESTAMPS", "" ), new TypeToken< HashMap< Integer, Long > >() {
				}.getType() );

				if( timestampMap == null )
				{
					timestampMap = new HashMap< Integer, Long >();
				}

				com.Renrivo.android.slitte.data.model.Tab currentRssTapp;

				JSONArray jArr = jObj.optJSONArray( "Items" );

				if( jArr != null && jArr.length() > 0 )
				{
					ArrayList< String > updatedTapps = new ArrayList< String >();
					long deletedTimestamp = 0;

					for( int i = 0; i < jArr.length(); i++ )
					{
						if( isDataTransferStoped() )
						{
							break;
						}

						JSONObject jItem = jArr.optJSONObject( i );

						long tickerId = jItem.optLong( "ID" );

						if( jItem.has( "TappName" ) )
						{
							String tappName = null;
							try
							{
								tappName = jItem.getString( "TappName" );
							}
							catch( JSONException e )
							{
								e.printStackTrace();
							}
							// Each tapp name is collected once, for the change event after the
							// loop.
							if( tappName != null && !updatedTapps.contains( tappName ) )
							{
								updatedTapps.add( tappName );
							}
						}
						else if( jItem.has( "Type" ) )
						{
							try
							{
								jItem.getInt( "Type" );
							}
							catch( JSONException e )
							{
								e.printStackTrace();
							}
						}

						if( jItem.has( "Deleted" ) && jItem.optInt( "Deleted" ) > 0 )
						{
							DBNewsManager.getInstance().del( "news", "_id=" + tickerId );
							DBNewsManager.getInstance().del( "news_images", "newsid=" + tickerId );

							try {
								currentRssTapp = null;
								if( jItem.has( "TappName" ) )
								{
									currentRssTapp = TabManager.getINSTANCE().getTapp( jItem.getString( "TappName" ) );
								}
								if( jItem.has( "TimeStamp" ) && currentRssTapp != null )
								{
									long currentTimestamp = 0;

									if( timestampMap.get( currentRssTapp.getTappID() ) != null )
									{
										currentTimestamp = timestampMap.get( currentRssTapp.getTappID() );
									}
									try
									{
										deletedTimestamp = jItem.getLong( "TimeStamp" );
									}
									catch( Exception e )
									{
									}
									// The map only moves forward. Example: stored 200 with a
									// deleted item at 150 keeps 200; a deleted item at 250 stores
									// 250.
									if( currentTimestamp < deletedTimestamp )
									{
										timestampMap.put( currentRssTapp.getTappID(), deletedTimestamp );
									}
								}
							} catch( Exception e ) {
								e.printStackTrace();
							}
						}
						else
						{
							currentRssTapp = null;
							if( jItem != null && jItem.has( "TappName" ) )
							{
								try {
									currentRssTapp = TabManager.getINSTANCE().getTapp( jItem.getString( "TappName" ) );
									if( currentRssTapp != null && timestampMap.get( currentRssTapp.getTappID() ) != null )
									{
										// The tab receives its stored timestamp before addNews,
										// which is given the tab. Whatever timestamp the tab holds
										// after addNews is written back into the map below.
										currentRssTapp.setTimestamp( timestampMap.get( currentRssTapp.getTappID() ) );
									}
								} catch( JSONException e ) {
									e.printStackTrace();
								}
							}


							// The first news item that cannot be stored sets the error flag and
							// ends the loop; callers then return false.
							if( !DBNewsManager.getInstance().addNews( jItem, true, currentRssTapp ) )
							{
								Logger.e( "News " + tickerId + " konnte nicht hinzugefuegt werden!" );
								eo.bError = true;
								break;
							}

							if( currentRssTapp != null )
							{
								timestampMap.put( currentRssTapp.getTappID(), currentRssTapp.getTimestamp() );
							}
						}
					}


					if( updatedTapps.size() > 0 )
					{
						EventBus.getInstance().post( new OnRssChangedEvent( updatedTapps ) );
					}
				}

				// The map is saved even when the loop stopped early, so timestamps of the items
				// already applied are kept.
				Gson gson2 = new Gson();
				String tmpStr = gson2.toJson( timestampMap );
				Preferences.setPreference( SlitteApp.getAppContext(), "PREF_RSS_TAPPS_TIMESTAMPS", tmpStr );
			}
		}

		return eo;
	}

	/**
	 * Handles the top-level DB version. 0 means the response carries none, and nothing happens.
	 * The first version seen is stored as the baseline. A higher version wipes albums, news and
	 * the saved tapps, stores the new version and reports a reset so the caller requests
	 * everything again.
	 */
	private ErrorObject handleDBVersion( JSONObject _jObj )
	{
		ErrorObject eo = new ErrorObject();

		int oldDBVersion = Preferences.getPreference( SlitteApp.getAppContext(), "dbversion_global", 0 );
		int newDBVersion = _jObj.optInt( "DBVersion" );

		if( newDBVersion == 0 )
		{
			return eo;
		}

		if( oldDBVersion == 0 )
		{
			oldDBVersion = newDBVersion;
			Preferences.setPreference( SlitteApp.getAppContext(), "dbversion_global", newDBVersion );
		}

		if( newDBVersion > oldDBVersion )
		{
			// Reset Albums
			Preferences.setPreference( SlitteApp.getAppContext(), "PREF_ALBUMS_TIMESTAMP", (long)0 );
			DBGeneralManager.getInstance().deleteTable( "albums" );
			DBGeneralManager.getInstance().deleteTable( "albumimages" );
			FileManager.deleteDirectory( FileManager.getAppPath( SlitteApp.getAppContext() ) + "/images/albumimages" );

			// Reset Ticker
			FileManager.deleteDirectory( FileManager.getAppPath( SlitteApp.getAppContext() ) + "/images/articleimages" );
			FileManager.deleteDirectory( FileManager.getAppPath( SlitteApp.getAppContext() ) + "/images/articleimages/images_without_imageid" );
			DBGeneralManager.getInstance().deleteTable( "news" );
			DBGeneralManager.getInstance().deleteTable( "news_images" );
			Preferences.setPreference( SlitteApp.getAppContext(), "PREF_RSS_TAPPS_TIMESTAMPS", null );

			// Reset Tapps
			Preferences.setPreference( SlitteApp.getAppContext(), "PREF_SAVED_TAPPS", null );
			// The in-memory tapp list is cleared along with the saved copy.
			TabManager.getINSTANCE().clearInstance();
			Preferences.setPreference( SlitteApp.getAppContext(), "dbversion_global", newDBVersion );
			eo.bTableReset = true;
		}

		return eo;
	}

	/**
	 * True only when ResponseStatus exists and its code equals OK or ShowMessage. Null input, a
	 * missing status or a parsing exception gives false.
	 */
	private boolean checkResponse(JSONObject _jObj)
	{
		if(_jObj != null)
		{
			try
			{
				if( _jObj.has( "ResponseStatus" ) )
				{
					JSONObject jObjRespStatus = _jObj.getJSONObject( "ResponseStatus" );
					ResponseStatus respStatus = new ResponseStatus( jObjRespStatus );
					if(respStatus.getStatusCode() == ResponseStatusType.OK.getValue() || respStatus.getStatusCode() == ResponseStatusType.ShowMessage.getValue())
					{
						return true;
					}
				}
			}
			catch( Throwable e )
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Builds ReqData plus a TimeStamps object. TabsTimeStamp is always -1. Albums get the stored
	 * album timestamp, and ticker requests list every RSS tapp with its stored timestamp. Example:
	 * a stored map {12: 500} with RSS tapps 12 "News" and 15 "Blog" gives MoreTabs [{Name: News,
	 * TimeStamp: 500}, {Name: Blog, TimeStamp: 0}]. An exception is printed and the object built
	 * so far is returned.
	 */
	private JSONObject createRequestObject(Globals.eDataTypes eDataType)
	{
		JSONObject jObj = null;

		try
		{
			jObj = new JSONObject();
			jObj.put( "ReqData", this.getRequestData( true, eDataType ) );

			JSONObject jSubData = new JSONObject();
			jSubData.put( "TabsTimeStamp", -1 );
			if( eDataType == Globals.eDataTypes.Album || eDataType == Globals.eDataTypes.All )
			{
				JSONObject tmpJSON = new JSONObject();
				tmpJSON.put( "TimeStamp", Preferences.getPreference( SlitteApp.getAppContext(), "PREF_ALBUMS_TIMESTAMP", (long)0 ) );
				jSubData.put( "Albums", tmpJSON );
			}
			if( eDataType == Globals.eDataTypes.Ticker || eDataType == Globals.eDataTypes.All )
			{
				ArrayList< com.Renrivo.android.slitte.data.model.Tab > rssTapps = TabManager.getINSTANCE().getRssTapps();
				JSONArray tmpArray = new JSONArray();
				JSONObject tmpJSON;

				// Timestamps
				String tmpStr = Preferences.getPreference( SlitteApp.getAppContext(), "PREF_RSS_TAPPS_TIMESTAMPS", null );
				HashMap< Integer, Long > timestamps = null;
				if( tmpStr != null )
				{
					Gson gson = new Gson();
					timestamps = gson.fromJson( tmpStr, new TypeToken< HashMap< Integer, Long > >() {
					}.getType() );
				}
				if( rssTapps != null )
				{
					for( Tab tab : rssTapps )
					{
						long currentTimestamp = 0;

						if( timestamps != null && timestamps.size() > 0 && timestamps.get( tab.getTappID() ) != null )
						{
							currentTimestamp = timestamps.get( tab.getTappID() );
						}

						tmpJSON = new JSONObject();
						tmpJSON.put( "Name", tab.getName() );
						tmpJSON.put( "TimeStamp", currentTimestamp );
						tmpArray.put( tmpJSON );
					}
				}
				jSubData.put( "MoreTabs", tmpArray );
			}

			jObj.put( "TimeStamps", jSubData );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		return jObj;
	}

	/**
	 * Fire-and-forget: the server's answer is not read.
	 */
	public void sendTestpush()
	{
		Logger.enter();

		try
		{
			JSONObject jObj;

			jObj = new JSONObject();
			jObj.put( "ReqData", this.getRequestData( true, Globals.eDataTypes.None ) );
			jObj.put( "Message", "Test" );
			sendRequest(NetworkConnectorInterface.eWebServiceType.BARFORCE, "SendTestpush", jObj, false);
		}
		catch( JSONException e )
		{
			e.printStackTrace();
			Logger.e( e.getMessage() );
		}
	}

	public void sendTestpushFeedback(boolean _success)
	{
		Logger.enter();

		try
		{
			JSONObject jObj;

			jObj = new JSONObject();
			jObj.put( "ReqData", this.getRequestData( true, Globals.eDataTypes.None ) );
			// The server receives the result as 1 or 0, not as a boolean.
			jObj.put("TestpushSuccess", _success ? 1 : 0);
			sendRequest(NetworkConnectorInterface.eWebServiceType.BARFORCE, "TestpushFeedback", jObj, false);
		}
		catch( JSONException e )
		{
			e.printStackTrace();
			Logger.e( e.getMessage() );
		}
	}


	/**
	 * Retrofit multipart upload. The relative path "?" resolves to the base URL with an empty
	 * query, so the file is posted to the base URL itself, with the location id as a second part.
	 */
	protected interface FileService
	{
		@Multipart
		@POST("?")
		Call<ResponseBody> uploadFile(@Part MultipartBody.Part file, @Part("locationId") int locationId);
	}

	/**
	 * Built anew for each upload. Every request it sends carries a User-Agent made from the app
	 * version code, the Android release and the device's Android ID, plus a bearer token and the
	 * language, all fixed when the client is built.
	 */
	private class FileAPIClient
	{
		FileService fileService;

		public FileAPIClient(String baseUrl, Context context, boolean testService, boolean webServiceDebugMode, String TobitAccessToken, String Language)
		{
			// Retrofit rejects base URLs that do not end in a slash, so one is added.
			if(!baseUrl.endsWith("/"))
			{
				baseUrl += "/";
			}

			int versionCode = 0;
			try
			{
				// When the package lookup fails, version 0 is sent in the User-Agent.
				versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			final int AppVersion = versionCode;
			final String Udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

			httpClient.addInterceptor(new Interceptor() {
				@Override
				public okhttp3.Response intercept(Chain chain) throws IOException {
					Request original = chain.request();
					Request.Builder requestBuilder = original.newBuilder()
							.header("User-Agent", "chayns/" + AppVersion + " (Android " + Build.VERSION.RELEASE + ") " + Udid)
							.header("Authorization", "Bearer " + TobitAccessToken)
							.header("Accept-Language", Language)
							.method(original.method(), original.body());

					Request request = requestBuilder.build();
					return chain.proceed(request);
				}
			});

			OkHttpClient client = httpClient.build();

			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(baseUrl)
					.addConverterFactory(GsonConverterFactory.create())
					.client(client)
					.build();

			fileService = retrofit.create(FileService.class);
		}

		/**
		 * Works out the extension from the path: MimeTypeMap first, then the text after the last
		 * dot. An unknown extension leaves the media type null. Example: "/files/report.pdf" gives
		 * "pdf" and "application/pdf". The file goes in a form part named "files".
		 */
		public Call<ResponseBody> uploadFile(String filePath, int locationId)
		{
			File file = new File(filePath);


			String contentType = MimeTypeMap.getFileExtensionFromUrl(file.getPath());
			if (contentType == null || TextUtils.isEmpty(contentType))
			{
				int iPos = file.getPath().lastIndexOf('.');
				// iPos > 0 ignores a dot at the very start of the path.
				if (iPos > 0)
				{
					contentType = file.getPath().substring(iPos + 1);
				}
			}

			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(contentType);
			RequestBody requestFile = RequestBody.create(mimeType != null ? MediaType.parse(mimeType) : null, file);

			MultipartBody.Part body = MultipartBody.Part.createFormData("files", file.getName(), requestFile);

			return fileService.uploadFile(body, locationId);
		}
	}

	/**
	 * A missing path or base URL posts an empty result event and sends nothing. Otherwise the
	 * upload is enqueued and both outcomes are posted as result events. Retrofit reports HTTP
	 * error statuses through onResponse, so FileUploadResponse receives those too.
	 */
	public void sendFile(String filePath, String baseURL)
	{
		if(filePath != null && filePath.length() > 0 && baseURL != null && baseURL.length() > 0)
		{
			FileAPIClient fileAPIClient = new FileAPIClient(baseURL, SlitteApp.getAppContext(), Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false),
					false, LoginManager.getInstance().getWebToken(), SlitteApp.getAppContext().getString(R.string.STR_LANGUAGE_NAME));

			fileAPIClient.uploadFile(filePath, SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid)).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response)
				{
					final FileUploadResponse fileUploadResponse = new FileUploadResponse(response);
					EventBus.getInstance().post(new OnFileUploadResultEvent(fileUploadResponse));
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t)
				{
					EventBus.getInstance().post(new OnFileUploadResultEvent(new FileUploadResponse(t)));
				}
			});
		}
		else
		{
			EventBus.getInstance().post(new OnFileUploadResultEvent());
		}
	}

	/**
	 * The work runs only when subscribed, on the io thread chosen by handleTapps. Items are
	 * downloaded one after another, and each success or failure is emitted. After all items have
	 * been tried, the stream completes only if every one succeeded; otherwise it fails with an
	 * IOException.
	 */
	private Observable<Boolean> startCoverDownload(Queue<CoverDownloadModel> coverDownloadQueue)
	{
		return Observable.create(s -> {
			boolean success = true;
			for(CoverDownloadModel downloadModel : coverDownloadQueue)
			{
				boolean currentSuccess = false;
				// Videos are streamed to a temp file and renamed, like the location title video,
				// so a partial download never replaces the working file.
				if(downloadModel.getFileName().equals("background_title_video.mp4"))
				{
					InputStream input = null;
					try
					{
						URL url = new URL(downloadModel.getUrl());
						HttpURLConnection c = (HttpURLConnection) url.openConnection();
						c.connect();
						if (c.getResponseCode() == HttpURLConnection.HTTP_OK)
						{
							input = c.getInputStream();
							input = new BufferedInputStream(input, 1024*5);
							if(FileManager.saveFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.TappCover, "background_title_video_temp.mp4", String.valueOf(downloadModel.getTappId())), input))
							{
								if(FileManager.renameFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.TappCover, "background_title_video_temp.mp4", String.valueOf(downloadModel.getTappId())),
										FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.TappCover, "background_title_video.mp4", String.valueOf(downloadModel.getTappId()))))
								{
									CoverImageHelper.setTitleVideoTimestamp(downloadModel.getTappId(), downloadModel.getTimestamp(), false);
									// The flag is true only when the video belongs to the tapp
									// shown at that moment.
									EventBus.getInstance().post(new OnBackgroundImageUpdate(SlitteApp.getCurrentTappId() == downloadModel.getTappId()));
									currentSuccess = true;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (input != null)
						{
							try {
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				else //Title image and second layer image
				{
					boolean result = loadImageFromServer(downloadModel.getUrl(), FileManager.getImagePath(SlitteApp.getAppContext(),
							FileManager.eImageTypes.TappCover,
							downloadModel.getFileName(), String.valueOf(downloadModel.getTappId())));
					if(result)
					{
						// The file name decides which timestamp is recorded; other names are saved
						// without one.
						if(downloadModel.getFileName().equals("background_image.png"))
						{
							CoverImageHelper.setTitleImageTimestamp(downloadModel.getTappId(), downloadModel.getTimestamp(), false);
						}
						else if(downloadModel.getFileName().equals("background_second_layer.png"))
						{
							CoverImageHelper.setTitleSecondLayerTimestamp(downloadModel.getTappId(), downloadModel.getTimestamp(), false);
						}
						EventBus.getInstance().post(new OnBackgroundImageUpdate(false));
						currentSuccess = true;
					}
				}
				if (!currentSuccess)
				{
					success = false; //At least one action un-successful
				}
				s.onNext(currentSuccess);
			}
			if(success)
			{
				s.onCompleted();
			}
			else
			{
				// The error comes after the loop, so one failed item does not stop the remaining
				// downloads.
				s.onError(new IOException());
			}
		});
	}


	/**
	 * Skaliert das Bild bei Bedarf, speichert es im JPEG Format und lädt es hoch. Ein Fehlschlag wird durch ein null String indiziert
	 * 
	 * @param _path
	 *            Bild Pfad
	 */
	public void sendTakenPicture( String _path, UploadImageCall.Options tappCameraOptions )
	{
		Logger.enter();

		if( _path != null )
		{
			try
			{
				// Only get bitmap information
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Only outWidth and outHeight are filled; no pixels are loaded, so even very large
				// images can be measured.
				opt.inJustDecodeBounds = true;

				try {
					BitmapFactory.decodeFile( _path, opt );
				} catch( Throwable e ) {
					e.printStackTrace();
					EventBus.getInstance().post( new OnChoosePictureEvent( null ) );
					return;
				}

				ExifInterface iExif = new ExifInterface( _path );
				String tmpPath = _path;

				double maxWidth;
				double maxHeight;

				// A limit of 0 or below, or no options at all, falls back to 1024 pixels.
				if( tappCameraOptions != null && tappCameraOptions.getMaxWidth() > 0 )
				{
					maxWidth = tappCameraOptions.getMaxWidth();
				}
				else
				{
					maxWidth = 1024;
				}

				if( tappCameraOptions != null && tappCameraOptions.getMaxHeight() > 0 )
				{
					maxHeight = tappCameraOptions.getMaxHeight();
				}
				else
				{
					maxHeight = 1024;
				}

				// Falls das Bild zu groß für die vorgegeben maße ist skalieren
				if( opt.outWidth > maxWidth || opt.outHeight > maxHeight )
				{
					this.bitmapScaleTries = 0;

					Bitmap bitmap = tryToDecode( _path, opt, opt.outWidth, maxWidth, opt.outHeight, maxHeight );

					if( bitmap == null )
					{
						EventBus.getInstance().post( new OnChoosePictureEvent( null ) );
						return;
					}

					// Erstelle temporäre Datei
					tmpPath = FileManager.getImagePath( SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.jpg" );
					FileOutputStream out = new FileOutputStream( tmpPath );
					BufferedOutputStream bufOut = new BufferedOutputStream( out );
					// Quality 100 keeps JPEG loss to a minimum; the size reduction comes only from
					// the sampling.
					bitmap.compress( Bitmap.CompressFormat.JPEG, 100, bufOut );
					bufOut.flush();
					bufOut.close();

					bitmap.recycle();

				}

				// Without scaling, tmpPath is the original path, so the tags are copied back onto
				// the same file.
				ExifInterface oExif = new ExifInterface( tmpPath );
				try {
					prepareExifData( iExif, oExif );
				} catch( Exception e ) {
					e.printStackTrace();
				}

				// The upload URL is chosen by the same test-service preference the API clients
				// use.
				String targetUrl = Preferences.getPreference( SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false ) ? SlitteApp.getAppContext().getString(R.string.server_url) + "upload.example/qa/webshadow/Misc/" : SlitteApp.getAppContext().getString(R.string.server_url) + "upload.example/webshadow/Misc/";

				InputStream inStream = null;
				BufferedReader reader = null;
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL( targetUrl + "uploadimage" ).openConnection();
					conn.setRequestMethod( "POST" );
					conn.setDoInput( true );
					conn.setDoOutput( true );

					conn.setRequestProperty( "Connection", "Keep-Alive" );
					File file = new File( tmpPath );

					MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();

					entityBuilder.setMode( HttpMultipartMode.BROWSER_COMPATIBLE );
					entityBuilder.addPart( "file", new FileBody( file ) );
					entityBuilder.addTextBody( "locationid", "" + SlitteApp.getAppContext().getResources().getInteger( R.integer.locationid ) );
					HttpEntity entity = entityBuilder.build();

					// The length and the multipart content type with its boundary come from the
					// built entity, so they match the body written below.
					conn.addRequestProperty( "Content-length", "" + entity.getContentLength() );
					conn.addRequestProperty( entity.getContentType().getName(), entity.getContentType().getValue() );

					OutputStream os = conn.getOutputStream();
					entity.writeTo( conn.getOutputStream() );
					os.close();
					conn.connect();

					if( conn.getResponseCode() == HttpURLConnection.HTTP_OK )
					{
						inStream = conn.getInputStream();
						String encoding = conn.getHeaderField( "Content-Encoding" );
						// A gzip-encoded answer is unpacked before the lines are read.
						if( encoding != null && encoding.equalsIgnoreCase( "gzip" ) )
						{
							inStream = new GZIPInputStream( inStream );
						}
						reader = new BufferedReader( new InputStreamReader( inStream ) );

						String line;
						StringBuilder builder = new StringBuilder();

						// readLine strips line breaks, so a multi-line body arrives joined into
						// one string.
						while( ( line = reader.readLine() ) != null )
						{
							builder.append( line );
						}

						if( builder.length() > 0 )
						{
							try
							{
								EventBus.getInstance().post( new OnChoosePictureEvent( builder.toString() ) );
								// Returning here skips the null event at the end; the finally
								// block still runs and deletes the scaled copy.
								return;
							}
							catch( Throwable e )
							{
								Logger.e( ExceptionUtils.getStackTrace( e ) );
							}
						}
					}
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				finally
				{
					if( inStream != null )
					{
						inStream.close();
					}
					if( reader != null )
					{
						reader.close();
					}
					// Only the scaled copy is deleted, never the picture passed in.
					if( !tmpPath.equals( _path ) )
					{
						FileManager.deleteFile( tmpPath );
					}
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		EventBus.getInstance().post( new OnChoosePictureEvent( null ) );
	}

	/**
	 * Reduces the size while keeping the aspect ratio: both dimensions are divided by the larger
	 * overshoot. If decoding throws, for example from running out of memory, it retries with both
	 * limits halved. It makes at most five decode attempts: the counter goes from 0 to 5, then
	 * null is returned.
	 */
	private Bitmap tryToDecode( String _path, BitmapFactory.Options _opt, int _width, double _maxWidth, int _height, double _maxHeight )
	{
		if( bitmapScaleTries > 4 )
		{
			return null;
		}

		// Example: 4000/1024 ≈ 3.91 and 3000/1024 ≈ 2.93, so the divisor is 3.91 and the target is
		// 1024x768.
		double diffWidth = _width / _maxWidth;
		double diffHeight = _height / _maxHeight;

		double diff = Math.max( diffWidth, diffHeight );

		double newWidth = _width / diff;
		double newHeight = _height / diff;

		BitmapFactory.Options usableOpts = new BitmapFactory.Options();
		usableOpts.inSampleSize = calculateInSampleSize( _opt, (int)newWidth, (int)newHeight );
		usableOpts.inJustDecodeBounds = false;

		Bitmap bitmap = null;

		try {
			bitmap = BitmapFactory.decodeFile( _path, usableOpts );
		} catch( Throwable e ) {
			e.printStackTrace();
			bitmapScaleTries++;
			return tryToDecode( _path, _opt, _width, _maxWidth / 2, _height, _maxHeight / 2 );
		}

		return bitmap;
	}

	/**
	 * Returns the largest power of two that keeps half the image above both requested sizes.
	 * Example: 4000x3000 with 1024x768: halves 2000x1500 are both larger at 1, so it becomes 2.
	 * Then 1500/2 = 750 is not above 768, so 2 is returned.
	 */
	private static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight )
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if( height > reqHeight || width > reqWidth )
		{

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while( ( halfHeight / inSampleSize ) > reqHeight && ( halfWidth / inSampleSize ) > reqWidth )
			{
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Kopiert die Exif Daten und speichert die Ziel Instanz
	 * 
	 * @param _iExif Quelle
	 * @param _oExif Ziel
	 */
	@TargetApi(11)
	private void prepareExifData( ExifInterface _iExif, ExifInterface _oExif )
	{
		if( Build.VERSION.SDK_INT >= 11 )
		{
			if( _iExif.getAttribute( ExifInterface.TAG_F_NUMBER ) != null )
			{
				_oExif.setAttribute( ExifInterface.TAG_F_NUMBER, _iExif.getAttribute( ExifInterface.TAG_F_NUMBER ) );
			}

			if( _iExif.getAttribute( ExifInterface.TAG_EXPOSURE_TIME ) != null )
			{
				_oExif.setAttribute( ExifInterface.TAG_EXPOSURE_TIME, _iExif.getAttribute( ExifInterface.TAG_EXPOSURE_TIME ) );
			}
			if( _iExif.getAttribute( ExifInterface.TAG_ISO ) != null )
			{
				_oExif.setAttribute( ExifInterface.TAG_ISO, _iExif.getAttribute( ExifInterface.TAG_ISO ) );
			}
		}

		if( Build.VERSION.SDK_INT >= 9 )
		{
			if( _iExif.getAttribute( ExifInterface.TAG_GPS_ALTITUDE ) != null )
			{
				_oExif.setAttribute( ExifInterface.TAG_GPS_ALTITUDE, _iExif.getAttribute( ExifInterface.TAG_GPS_ALTITUDE ) );
			}

			if( _iExif.getAttribute( ExifInterface.TAG_GPS_ALTITUDE_REF ) != null )
			{
				_oExif.setAttribute( ExifInterface.TAG_GPS_ALTITUDE_REF, _iExif.getAttribute( ExifInterface.TAG_GPS_ALTITUDE_REF ) );
			}
		}

		if( Build.VERSION.SDK_INT >= 8 )
		{

			if( _iExif.getAttribute( ExifInterface.TAG_FOCAL_LENGTH ) != null )
			{
				_oExif.setAttribute( ExifInterface.TAG_FOCAL_LENGTH, _iExif.getAttribute( ExifInterface.TAG_FOCAL_LENGTH ) );
			}

			if( _iExif.getAttribute( ExifInterface.TAG_GPS_DATESTAMP ) != null )
			{
				_oExif.setAttribute( ExifInterface.TAG_GPS_DATESTAMP, _iExif.getAttribute( ExifInterface.TAG_GPS_DATESTAMP ) );
			}
			if( _iExif.getAttribute( ExifInterface.TAG_GPS_PROCESSING_METHOD ) != null )
			{
				_oExif.setAttribute( ExifInterface.TAG_GPS_PROCESSING_METHOD, _iExif.getAttribute( ExifInterface.TAG_GPS_PROCESSING_METHOD ) );
			}
			if( _iExif.getAttribute( ExifInterface.TAG_GPS_TIMESTAMP ) != null )
			{
				_oExif.setAttribute( ExifInterface.TAG_GPS_TIMESTAMP, "" + _iExif.getAttribute( ExifInterface.TAG_GPS_TIMESTAMP ) );
			}

		}

		if( _iExif.getAttribute( ExifInterface.TAG_DATETIME ) != null )
		{
			_oExif.setAttribute( ExifInterface.TAG_DATETIME, _iExif.getAttribute( ExifInterface.TAG_DATETIME ) );
		}
		if( _iExif.getAttribute( ExifInterface.TAG_FLASH ) != null )
		{
			_oExif.setAttribute( ExifInterface.TAG_FLASH, _iExif.getAttribute( ExifInterface.TAG_FLASH ) );
		}

		if( _iExif.getAttribute( ExifInterface.TAG_GPS_LATITUDE ) != null )
		{
			_oExif.setAttribute( ExifInterface.TAG_GPS_LATITUDE, _iExif.getAttribute( ExifInterface.TAG_GPS_LATITUDE ) );
		}

		if( _iExif.getAttribute( ExifInterface.TAG_GPS_LATITUDE_REF ) != null )
		{
			_oExif.setAttribute( ExifInterface.TAG_GPS_LATITUDE_REF, _iExif.getAttribute( ExifInterface.TAG_GPS_LATITUDE_REF ) );
		}
		if( _iExif.getAttribute( ExifInterface.TAG_GPS_LONGITUDE ) != null )
		{
			_oExif.setAttribute( ExifInterface.TAG_GPS_LONGITUDE, _iExif.getAttribute( ExifInterface.TAG_GPS_LONGITUDE ) );
		}

		if( _iExif.getAttribute( ExifInterface.TAG_GPS_LONGITUDE_REF ) != null )
		{
			_oExif.setAttribute( ExifInterface.TAG_GPS_LONGITUDE_REF, _iExif.getAttribute( ExifInterface.TAG_GPS_LONGITUDE_REF ) );
		}
		if( _iExif.getAttribute( ExifInterface.TAG_MAKE ) != null )
		{
			_oExif.setAttribute( ExifInterface.TAG_MAKE, _iExif.getAttribute( ExifInterface.TAG_MAKE ) );
		}

		if( _iExif.getAttribute( ExifInterface.TAG_MODEL ) != null )
		{
			_oExif.setAttribute( ExifInterface.TAG_MODEL, _iExif.getAttribute( ExifInterface.TAG_MODEL ) );
		}

		if( _iExif.getAttribute( ExifInterface.TAG_ORIENTATION ) != null )
		{
			_oExif.setAttribute( ExifInterface.TAG_ORIENTATION, _iExif.getAttribute( ExifInterface.TAG_ORIENTATION ) );
		}

		if( _iExif.getAttribute( ExifInterface.TAG_WHITE_BALANCE ) != null )
		{
			_oExif.setAttribute( ExifInterface.TAG_WHITE_BALANCE, _iExif.getAttribute( ExifInterface.TAG_WHITE_BALANCE ) );
		}

		try {
			// Saving rewrites the target file. An IOException is only printed, so the upload still
			// goes ahead without the copied tags.
			_oExif.saveAttributes();
		} catch( IOException e ) {
			e.printStackTrace();
		}
	}
}
