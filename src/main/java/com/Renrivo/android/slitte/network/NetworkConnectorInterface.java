/*
 * Base class for network connectors that POST JSON to a service root picked by enum and a debug
 * preference, build the shared request envelope, and download images to local files. A volatile
 * stop flag, set directly or through the event bus, makes sendRequest refuse new requests and
 * abandon the response it is reading. Subclasses report running downloads through
 * setIsDownloading, and stopDataTransfer waits on that before a timer clears the stop flag again
 * after 5 seconds. The constructor registers each instance on the event bus so onStopTransfer
 * receives OnStopDataTransferEvent.
 */
package com.Renrivo.android.slitte.network;

import android.content.Context;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.DeviceData;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.network.data.RequestData;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

public class NetworkConnectorInterface
{
	/**
	 * These roots are built when the class loads, from the server_url resource, so the application
	 * context must already exist before any connector class is first touched.
	 */
	protected static final String ACCOUNT_WEB_SERVICE = SlitteApp.getAppContext().getString(R.string.server_url) + "accounts.example/";
	
	protected static final String CHAYNS_WEB_SERVICE = SlitteApp.getAppContext().getString(R.string.server_url) + "content.example/webshadow/Misc/";

	protected static final String CHAYNS_TEST_WEB_SERVICE = SlitteApp.getAppContext().getString(R.string.server_url) + "content.example/qa/webshadow/Misc/";
	protected static final String BARFORCE_WEB_SERVICE = SlitteApp.getAppContext().getString(R.string.server_url) + "secure.example/OrderWCF/OrderService.svc/";
	protected static final String BARFORCE_TEST_WEB_SERVICE = SlitteApp.getAppContext().getString(R.string.server_url) + "orders.example/OrderWCFtest/OrderService.svc/";
	
	protected static final String BARFORCE_WEB_SERVICE_ORDER = SlitteApp.getAppContext().getString(R.string.server_url) + "orders.example/OrderWCF/OrderService.svc/";
	protected static final String BARFORCE_WEB_SERVICE_SSL = SlitteApp.getAppContext().getString(R.string.server_url) + "orders.example/OrderWCF/OrderService.svc/";

	/**
	 * Volatile because it is set from event and timer threads and read inside request loops on
	 * other threads.
	 */
	private volatile boolean m_bStopDataTransfer = false;
	/**
	 * Changed only through setIsDownloading; stopDataTransfer polls it until it turns false.
	 */
	private volatile boolean m_bIsDownloading = false;
	
	/**
	 * Each value selects a service root in the switch in sendRequest.
	 */
	protected enum eWebServiceType
	{
		BARFORCE,
		BARFORCE_ORDER,
		TKWY,
		BARFORCE_SSL,
		ACCOUNT_SSL
	}
	
	public NetworkConnectorInterface()
	{
		Logger.enter();
		
		// Without this registration the @Subscribe handler below never receives stop events.
		EventBus.getInstance().register(this);
	}
	
	@Subscribe
	public void onStopTransfer( OnStopDataTransferEvent event )
	{
		Logger.enter();
		stopDataTransfer();
	}
	
	public void stopDataTransfer()
	{
		Logger.enter();
		
		// Set first so that running read loops in sendRequest exit and new requests are refused
		// while waiting below.
		m_bStopDataTransfer = true;
		
		// Blocks the calling thread in 100 ms steps and returns only after a subclass calls
		// setIsDownloading(false).
		while( m_bIsDownloading )
		{
			// warten bis download tatsächlich gestoped wurde
			try
			{
				Thread.sleep( 100 );
			}
			catch ( Throwable e )
			{
				e.printStackTrace();
			}
		}
		
		// Clears the stop flag 5000 ms later, so requests in that window return null; the task
		// cancels its own timer so the timer thread ends.
		final Timer timer = new Timer();
		timer.schedule( new TimerTask()
		{

			@Override
			public void run()
			{
				Logger.enter();
				m_bStopDataTransfer = false;
				timer.cancel();
			}
		}, 5000L );
	}
	
	protected boolean isDataTransferStoped()
	{
		Logger.enter();
		return m_bStopDataTransfer;
	}
	
	protected void setIsDownloading( boolean bIsDownloading )
	{
		m_bIsDownloading = bIsDownloading;
	}
	
	protected boolean isDownloading()
	{
		Logger.enter();
		return m_bIsDownloading;
	}
	
	/**
	 * Returns the parsed response, or null when there is no network, a stop is active,
	 * bWaitForResponse is false, the body is empty or not JSON, or any exception occurs.
	 */
	protected JSONObject sendRequest( eWebServiceType eWebservice, String sMethod, JSONObject jsonData, boolean bWaitForResponse )
	{
		Logger.enter();
		System.nanoTime();
		
		String sWebService = null;
		
		HttpURLConnection conn = null;
		InputStream is = null;
		BufferedReader reader = null;
		
		switch (eWebservice)
		{
			case BARFORCE:
				// When PREF_DEBUG_TEST_SERVICE is true the test root replaces the live one.
				sWebService = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false) ? BARFORCE_TEST_WEB_SERVICE : BARFORCE_WEB_SERVICE;
				break;
			case BARFORCE_ORDER:
				sWebService = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false) ? BARFORCE_TEST_WEB_SERVICE : BARFORCE_WEB_SERVICE_ORDER;
				break;				
			case BARFORCE_SSL:
                sWebService = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false) ? BARFORCE_TEST_WEB_SERVICE : BARFORCE_WEB_SERVICE_SSL;
				break;
			case ACCOUNT_SSL:
				sWebService = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false) ? ACCOUNT_WEB_SERVICE : ACCOUNT_WEB_SERVICE;
				break;

			default:
				break;
		}
		
		// Both checks happen before any connection is opened, so a stopped transfer costs no
		// network traffic.
		if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()) && !m_bStopDataTransfer)
		{
			try
			{
				// toString(3) pretty-prints with an indent of 3 for the log only; the body sent
				// below uses the compact form.
				Logger.i("-----> REQUEST " + sMethod + ": " + jsonData.toString(3));
				
				URL url = new URL(sWebService + sMethod);

				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Connection", "Keep-Alive");
		        conn.setConnectTimeout(120000);
		        conn.setReadTimeout(120000);
		        
		        // The body is written before connect(); opening the output stream already
		        // connects, so the later connect() call changes nothing.
		        OutputStream os = conn.getOutputStream();		        
		        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(jsonData.toString());
				writer.flush();
				writer.close();
		        os.close();
		        
				conn.connect();
				
				// Fire-and-forget requests skip reading the response; the finally block still
				// runs.
				if( !bWaitForResponse)
					return null;
				
				is = conn.getInputStream();
				
				// The stream is wrapped to match the Content-Encoding header, since gzip and
				// deflate were offered in Accept-Encoding.
				String contentEncoding = conn.getHeaderField("Content-Encoding");
				if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip"))
					is = new GZIPInputStream(is);
				else if (contentEncoding != null && contentEncoding.equalsIgnoreCase("deflate"))
					is = new InflaterInputStream(is);

				reader = new BufferedReader(new InputStreamReader(is));	
				StringBuilder sb = new StringBuilder();
				
				String sLine = null;
				// Lines are joined without separators; a stop during reading ends the loop and the
				// check below then discards the partial text.
				while ((sLine = reader.readLine()) != null && !m_bStopDataTransfer)
					sb.append(sLine);
				
				if (sb.length() > 0 && !m_bStopDataTransfer)
				{
					try
					{
						return new JSONObject(sb.toString());
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Only the streams are closed here; the finally block runs on every return path
				// inside the try.
				if (is != null)
				    try { 
				    	is.close(); 
				    } catch (IOException e) {
				    	e.printStackTrace();
				    }

				if (reader != null)
				    try { 
				    	reader.close(); 
				    } catch (IOException e) {
				        e.printStackTrace();
				    }
			}
		}
		
		return null;
	}

	/**
	 * Builds the common envelope: app name, location id, optional login ids and tokens, version
	 * code, device data, numeric language id, and a site id joined as "site_id1-site_id2" (for
	 * example "12" and "34" give "12-34").
	 */
	protected JSONObject getRequestData(boolean bAddFBData, Globals.eDataTypes dataType)
	{
		Logger.enter();
		Context context = SlitteApp.getAppContext();		
		RequestData reqData = new RequestData();
		reqData.setAppName(SlitteApp.getAppName());
		reqData.setLocationID(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid));

		if (bAddFBData)
		{
			reqData.setFBUserId(LoginManager.getInstance().getFBID());
			reqData.setFBAccessToken(LoginManager.getInstance().getFBAccessToken());
            reqData.setWebToken(LoginManager.getInstance().getWebToken());
		}
		
		reqData.setAppVersion(String.valueOf(StaticMethods.getVersionCode(context)));
		reqData.setDeviceData(new DeviceData(context));
		// Integer.valueOf throws NumberFormatException if the language_id resource is not a
		// number.
		reqData.setLanguageId(Integer.valueOf(context.getString(R.string.language_id)));
		reqData.setSiteId(context.getString(R.string.site_id1) + "-" + context.getString(R.string.site_id2));

		return reqData.toJSON();
	}

	/**
	 * Returns false without a request for an empty URL or one containing "EventImages"; otherwise
	 * the result is what FileManager.saveResource reports.
	 */
	protected boolean loadImageFromServer(String sPicUrl, String sLocalgraphicLocation)
	{
		if (TextUtils.isEmpty(sPicUrl))
			return false;
		
		if (sPicUrl.contains("EventImages"))
			return false;
		
		boolean bSuccess = false;

		HttpURLConnection connection = null;
		InputStream inputStream = null;
		try
		{
			sPicUrl = StaticMethods.convertURL(sPicUrl);

			URL url = new URL(sPicUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);

			connection.connect();
			int responseCode = connection.getResponseCode();

			// Any status other than 200 leaves bSuccess false and writes no file.
			if (responseCode == 200)
			{
				inputStream = connection.getInputStream();

				// SPEICHERN DES BILDES
				bSuccess = FileManager.saveResource(sLocalgraphicLocation, inputStream);
			}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (ProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (inputStream != null)
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			// Closing the stream before disconnecting keeps the order reading side first, then the
			// connection.
			if (connection != null)
				connection.disconnect();
		}
		
		return bSuccess;
	}
}
