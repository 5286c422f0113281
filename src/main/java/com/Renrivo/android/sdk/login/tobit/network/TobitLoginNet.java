package com.Renrivo.android.sdk.login.tobit.network;

import com.Renrivo.android.sdk.login.tobit.models.Session;
import com.Renrivo.android.sdk.login.tobit.models.json.response.ResponseStatusCode;
import com.Renrivo.android.sdk.login.tobit.models.json.response.TobitLoginResponse;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/** The first login service: renews the web token with alias and (hashed) password or a Facebook access token. */
public class TobitLoginNet {

	public TobitLoginResponse renew(Session session) {
		JSONObject body = new JSONObject();
		try {
			body.put("alias", session.getAlias()).put("password", session.getPassword()).put("hash", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sendRequest(session, body);
	}

	public TobitLoginResponse renewFB(Session session) {
		JSONObject body = new JSONObject();
		try {
			body.put("accessToken", session.getAccessToken()).put("provider", "Facebook");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sendRequest(session, body);
	}

	private TobitLoginResponse sendRequest(Session session, JSONObject body) {
		HttpURLConnection conn = null;
		try {
			body.put("locationId", session.getLocationID());
			conn = (HttpURLConnection) new URL(SlitteApp.getAppContext().getString(R.string.server_url) + "auth.login-service.example/v1/token").openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setConnectTimeout(120000);
			conn.setReadTimeout(120000);
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				return new TobitLoginResponse(ResponseStatusCode.ERROR_UNAUTHORIZED, null);
			}
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
				in.close();
				return new TobitLoginResponse(ResponseStatusCode.SUCCESS, new JSONObject(out.toString("UTF-8")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) conn.disconnect();
		}
		return null;
	}
}
