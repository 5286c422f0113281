package com.Renrivo.android.chayns.api.network;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.Renrivo.android.chayns.api.R;
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.api.models.response.DeviceSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.LocationSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.MyChaynsPushResponse;
import com.Renrivo.android.chayns.api.models.response.ResourcesResponse;
import com.Renrivo.android.chayns.api.models.response.TappSuffixesResponse;
import com.Renrivo.android.chayns.api.models.response.TappsResponse;
import com.Renrivo.android.chayns.api.models.response.UserResponse;

import java.util.Collections;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/** REST client of the site API: a site's tapps, suffixes, settings, user, push data and webview resources. */
public class ChaynsAPIClient {

	interface SiteService {
		@GET("/tapps") TappsResponse getTapps(@Query("timestamp") int timestamp);
		@GET("/tapps/{id}") TappsResponse getTapp(@Path("id") int tappId);
		@GET("/suffixes") TappSuffixesResponse getTappSuffixes(@Query("timestamp") int timestamp);
		@GET("/suffixes/{id}") TappSuffixesResponse getTappSuffix(@Path("id") int tappId);
		@GET("/settings/location") LocationSettingsResponse getLocationSettings();
		@GET("/settings/device") DeviceSettingsResponse getDeviceSettings();
		@GET("/user") UserResponse getUser();
		@GET("/mychaynspush") MyChaynsPushResponse getMyChaynsPush(@Query("timestamp") int timestamp);
		@GET("/resources") ResourcesResponse getResources(@Query("timestamp") int timestamp);
		@POST("/user/pushsettings") Response saveUserPushSettings(@Body List<PushSetting> settings);
		@POST("/device/pushsettings") Response saveDevicePushSettings(@Body List<PushSetting> settings);
		@POST("/mychaynspush") Response saveMyChaynsPush(@Body MyChaynsPushContents[] contents);
		@POST("/device/token") Response saveDeviceToken(@Body java.util.Map<String, String> token);
	}

	private final SiteService service;
	private String webToken;

	public ChaynsAPIClient(Context context, final boolean testService, boolean debug, String webToken, final String language,
						   final String installerSource, final String userAgentSuffix) {
		this.webToken = webToken;
		final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String siteId = context.getString(R.string.com_tobit_android_chayns_api_SITEID1) + "-" + context.getString(R.string.com_tobit_android_chayns_api_SITEID2);
		String base = context.getString(debug ? R.string.chayns_api_URL_DEBUG : R.string.chayns_api_URL) + siteId;
		service = new RestAdapter.Builder()
				.setEndpoint(base)
				.setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
				.setRequestInterceptor(request -> {
					if (ChaynsAPIClient.this.webToken != null) {
						request.addHeader("Authorization", "Bearer " + ChaynsAPIClient.this.webToken);
					}
					request.addHeader("Accept-Language", language);
					request.addHeader("User-Agent", "Android " + Build.VERSION.RELEASE + userAgentSuffix);
					request.addHeader("X-Device-Id", deviceId);
					request.addHeader("X-Installer-Source", String.valueOf(installerSource));
					request.addHeader("X-Test-Service", String.valueOf(testService));
				})
				.build().create(SiteService.class);
	}

	public void updateAccessToken(String webToken) {
		this.webToken = webToken;
	}

	public TappsResponse getTapps(int timestamp) {
		try { return service.getTapps(timestamp); } catch (RetrofitError e) { return null; }
	}

	public TappsResponse getTapp(int tappId) {
		try { return service.getTapp(tappId); } catch (RetrofitError e) { return null; }
	}

	public TappSuffixesResponse getTappSuffixes(int timestamp) {
		try { return service.getTappSuffixes(timestamp); } catch (RetrofitError e) { return null; }
	}

	public TappSuffixesResponse getTappSuffix(int tappId) {
		try { return service.getTappSuffix(tappId); } catch (RetrofitError e) { return null; }
	}

	public LocationSettingsResponse getLocationSettings() {
		try { return service.getLocationSettings(); } catch (RetrofitError e) { return null; }
	}

	public DeviceSettingsResponse getDeviceSettings() {
		try { return service.getDeviceSettings(); } catch (RetrofitError e) { return null; }
	}

	public UserResponse getUser() {
		try { return service.getUser(); } catch (RetrofitError e) { return null; }
	}

	public MyChaynsPushResponse getMyChaynsPush(int timestamp) {
		try { return service.getMyChaynsPush(timestamp); } catch (RetrofitError e) { return null; }
	}

	public ResourcesResponse getResources(int timestamp) {
		try { return service.getResources(timestamp); } catch (RetrofitError e) { return null; }
	}

	public Response saveUserPushSettings(List<PushSetting> settings) {
		try { return service.saveUserPushSettings(settings); } catch (RetrofitError e) { return e.getResponse(); }
	}

	public Response saveDevicePushSettings(List<PushSetting> settings) {
		try { return service.saveDevicePushSettings(settings); } catch (RetrofitError e) { return e.getResponse(); }
	}

	public Response saveMyChaynsPush(MyChaynsPushContents[] contents) {
		try { return service.saveMyChaynsPush(contents); } catch (RetrofitError e) { return e.getResponse(); }
	}

	public Response saveDeviceToken(String token) {
		try { return service.saveDeviceToken(Collections.singletonMap("token", token)); } catch (RetrofitError e) { return e.getResponse(); }
	}
}
