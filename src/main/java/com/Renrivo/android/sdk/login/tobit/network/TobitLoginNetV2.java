/*
 * Requests login tokens from an HTTP login service and turns the replies into response objects.
 * Each public method returns null for a null session and otherwise calls sendRequest with a path,
 * an HTTP method and a token type. sendRequest serializes a body holding the session's location ID
 * and the numeric token type. It picks the Authorization header from that token type, sends the
 * request and reads the reply. A 401 gives a response marked unauthorized, a 200 gives the parsed
 * body plus any max-age, and everything else gives null.
 */
package com.Renrivo.android.sdk.login.tobit.network;

import android.text.TextUtils;
import android.util.Base64;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.sdk.login.tobit.models.json.request.TobitRenewFBRequestV2;
import com.Renrivo.android.sdk.login.tobit.models.json.response.ResponseStatusCode;
import com.Renrivo.android.sdk.login.tobit.models.json.response.TobitLoginResponseV2;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

public class TobitLoginNetV2 {

	/**
	 * Built once, when the class is first loaded, from the app's server URL resource, so the app
	 * context must be ready before any use of this class.
	 */
	private static final String BASE_URL = SlitteApp.getAppContext().getString(R.string.server_url) + "auth.login-service.example/v2/";
	
	/**
	 * The numbers are sent in the request body as the token type, and sendRequest compares them to
	 * choose the Authorization header.
	 */
	public static enum TokenTypes {
		USER_TOKEN(1),
		RENEW_TOKEN(4),
		ID_TOKEN(5),
		DEVICE_TOKEN(7);
		
		private int value;
		
		TokenTypes(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return this.value;
		}
		
	}
	
	public TobitLoginNetV2() {}

	/**
	 * Get the short token as user.
	 * 
	 * @param session
	 * @return the response, or null on failure
	 */
	public TobitLoginResponseV2 getShortToken(SessionV2 session) {
		if (session == null) return null;
		return sendRequest(session, "token", null, "POST", TokenTypes.USER_TOKEN);
	}

	/**
	 * Renew the long token.
	 * 
	 * @param session
	 * @return the response, or null on failure
	 */
	public TobitLoginResponseV2 renewLongToken(SessionV2 session) {
		if (session == null) return null;
		// USER_TOKEN makes sendRequest authorize with the session's long token.
		return sendRequest(session, "token/renew", null, "GET", TokenTypes.USER_TOKEN);
		
	}

	/**
	 * Get a long token using the access token or user/password and the provider name.
	 * 
	 * @param session
	 * @param lt
	 * @return the response, or null on failure
	 */
	public TobitLoginResponseV2 getLongToken(SessionV2 session, LoginTypes lt) {
		if (session == null) return null;
		// RENEW_TOKEN makes sendRequest authorize with the access token, or with alias and
		// password when there is none, and name the provider unless lt is Tobit.
		return sendRequest(session, "token", lt, "POST", TokenTypes.RENEW_TOKEN);
	}
	
	/**
	 * Get the ID token.
	 * 
	 * @param session
	 * @return the response, or null on failure
	 */
	public TobitLoginResponseV2 getIdToken(SessionV2 session) {
		if (session == null)
			return null;

		// ID_TOKEN makes sendRequest authorize with the session's short token.
		return sendRequest(session, "token", null, "POST", TokenTypes.ID_TOKEN);
	}
	
	/**
	 * Sends a request out to the login HTTP service.
	 * 
	 * @param session
	 * @param path
	 *            the service name / method to call. none leading /
	 * @param lt
	 *            the login type for get long token
	 * @param method
	 *            the method type to perform
	 * @return the response, or null on failure
	 */
	@SuppressWarnings("deprecation")
	private TobitLoginResponseV2 sendRequest(SessionV2 session, String path, LoginTypes lt, String method, TokenTypes tokenType) {

		URL loginUrl = null;
		HttpURLConnection conn = null;
		BufferedReader input = null;
		InputStream in = null;
		TobitLoginResponseV2 tlResp = null;

		TobitRenewFBRequestV2 loginRequest = new TobitRenewFBRequestV2(
				session.getLocationID(), tokenType.getValue());
		
		// If the login type is TOBIT then we can set the hash variable to true.
		if (session.getLoginType() == LoginTypes.Tobit
				&& session.getPassword() != null && !session.isPasswordNotHashed()) {
			// Tells the service that the password sent is already a hash, which is only the case
			// for Tobit logins whose password is present and not flagged as unhashed.
			loginRequest.setHash(true);
		}
		
		ObjectMapper om = new ObjectMapper();
		// Lets Jackson serialize the request's fields directly, including private ones without
		// getters.
		om.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

		String requestData = null;

		if (loginRequest != null) {
			try {
				requestData = om.writeValueAsString(loginRequest);
			} catch (Exception e) {
				// If serialization fails, requestData stays null and no body is written.
				e.printStackTrace();
			}
		}

		try {
			loginUrl = new URL(BASE_URL + path);
			conn = (HttpURLConnection) loginUrl.openConnection();
			conn.setDoInput(true);

			conn.setRequestMethod(method);
			
			// DEVICE_TOKEN matches none of these branches, so that request carries no
			// Authorization header.
			if (tokenType.getValue() == TokenTypes.USER_TOKEN.getValue()) {
				conn.setRequestProperty("Authorization", "Bearer "
						+ session.getLongToken());
			} else if (tokenType.getValue() == TokenTypes.RENEW_TOKEN.getValue()) {
				if (session.getAccessToken() != null) {
					conn.setRequestProperty("Authorization", "Bearer "
							+ session.getAccessToken());
				} else {
					// Basic credentials are Base64 of alias and password joined by a colon, so
					// alias "a" with password "b" sends "Basic YTpi".
					conn.setRequestProperty("Authorization", "Basic "
							+ Base64.encodeToString((session.getAlias() + ":" + session.getPassword()).getBytes(), Base64.NO_WRAP));
				}
				if (lt != LoginTypes.Tobit) {
					conn.setRequestProperty("X-Authorization-Provider", lt.name());
				}
			} else if (tokenType.getValue() == TokenTypes.ID_TOKEN.getValue()) {
				conn.setRequestProperty("Authorization", "Bearer "
						+ session.getShortToken());
			}
			
			// POST requests accept gzip or deflate replies and send JSON, while other methods ask
			// for an uncached reply.
			if (method.equals("POST")) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
				conn.setRequestProperty("Content-Type", "application/json");
			} else {
				conn.setRequestProperty("Cache-Control", "no-cache");
				conn.setRequestProperty("Accept", "*/*");
			}
			
			conn.setRequestProperty("Connection", "Keep-Alive");
			// Both the connect and the read timeout are 120000 ms, which is two minutes each.
			conn.setConnectTimeout(120000);
			conn.setReadTimeout(120000);
			
			// The body is written before connect(), because getOutputStream opens the connection
			// itself.
			if (requestData != null && !TextUtils.isEmpty(requestData)) {
				OutputStream outputStream = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
						outputStream, "UTF-8"));
				writer.write(requestData);
				writer.flush();
				writer.close();
				outputStream.close();
			}
			
			conn.connect();

			int responseCode = conn.getResponseCode();

			// Only 401 and 200 are handled, so any other status code leaves tlResp null.
			switch (responseCode) {
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				tlResp = new TobitLoginResponseV2();
				tlResp.setStatus(ResponseStatusCode.ERROR_UNAUTHORIZED);
				break;
			case HttpURLConnection.HTTP_OK:
				StringBuilder loginResponse = new StringBuilder();

				in = conn.getInputStream();
				String encoding = conn.getHeaderField("Content-Encoding");
				String cacheControl = conn.getHeaderField("Cache-Control");
				// The stream is wrapped to decompress according to the Content-Encoding header,
				// compared without regard to case.
				if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
					in = new GZIPInputStream(in);
				} else if (encoding != null && encoding.equalsIgnoreCase("deflate")) {
					in = new InflaterInputStream(in);
				}

				input = new BufferedReader(new InputStreamReader(in));
				String nextLine;

				// readLine drops line breaks, which does not matter when the lines are joined back
				// into a JSON text.
				while ((nextLine = input.readLine()) != null) {
					loginResponse.append(nextLine);
				}

				if (loginResponse.length() > 0) {

					try {
						// If the JSON fails to parse, the Throwable below is caught and tlResp
						// stays null.
						tlResp = new TobitLoginResponseV2(new JSONObject(
								loginResponse.toString()));
						tlResp.setStatus(ResponseStatusCode.SUCCESS);
						
						if (cacheControl != null && !TextUtils.isEmpty(cacheControl)) {
							// For example, "public, max-age=3600" splits into "public" and "
							// max-age=3600". Removing the non-digits from the second gives 3600.
							String[] cacheControls = cacheControl.split(",");
							if (cacheControls.length > 0) {
								for (String aControl : cacheControls) {
									if (aControl.contains("max-age")) {
										try {
											tlResp.setCacheControl(Integer.parseInt(aControl.replaceAll("[^0-9]", "")));
										} catch (Exception e) {
											// An unparsable max-age is logged and the cache
											// control value is simply not set.
											e.printStackTrace();
										}
									}
								}
							}
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}

				}

				break;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The streams are closed and the connection is dropped whether or not the request
			// succeeded.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Null here means a transport error, an unhandled status, an empty body or a parse
		// failure.
		return tlResp;
	}
}
