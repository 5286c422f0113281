package com.Renrivo.android.account.api.network;

import android.content.Context;
import android.util.Log;

import com.Renrivo.android.account.api.models.response.AccountResponse;
import com.Renrivo.android.slitte.R;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Query;

/** REST client of the account service: a person's account by RFID or person id. */
public class AccountAPIClient {

	interface AccountService {
		@GET("/account") AccountResponse get(@Query("rfid") String rfid, @Query("personId") String personId);
	}

	private final AccountService service;
	private String webToken;

	public AccountAPIClient(Context context, boolean testService, boolean debug, String webToken, final String language) {
		this.webToken = webToken;
		service = new RestAdapter.Builder()
				.setEndpoint(context.getString(R.string.server_url) + "accounts.example")
				.setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
				.setRequestInterceptor(request -> {
					if (AccountAPIClient.this.webToken != null) {
						request.addHeader("Authorization", "Bearer " + AccountAPIClient.this.webToken);
					}
					request.addHeader("Accept-Language", language);
				})
				.build().create(AccountService.class);
	}

	public void updateAccessToken(String webToken) {
		this.webToken = webToken;
	}

	public AccountResponse get(String rfid, String personId) {
		try {
			return service.get(rfid, personId);
		} catch (RetrofitError e) {
			Log.w("AccountAPIClient", "Account lookup failed: " + e.getKind()
					+ (e.getResponse() != null ? " status " + e.getResponse().getStatus() : ""));
			return null;
		}
	}
}
