/*
 * Holds one login session per process, restores it from preferences on first access, and writes it
 * back on each change. Opening a session stores Tobit alias and hashed password or a Facebook
 * access token, then renewToken sends a background request whose response reinitSession turns into
 * a new web token and LOGGED_IN status, or into a logout. Results reach the static LoginInterface
 * through onLogin. The UAC group list is kept only while logged in, and the active flags of known
 * groups survive a replacement. deserializeToken reads the middle dot-separated part of the web
 * token as base64url JSON.
 */
package com.Renrivo.android.sdk.login.tobit.models;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.sdk.login.tobit.interfaces.LoginInterface;
import com.Renrivo.android.sdk.login.tobit.models.json.WebTokenData;
import com.Renrivo.android.sdk.login.tobit.models.json.response.TobitLoginResponse;
import com.Renrivo.android.sdk.login.tobit.network.TobitLoginNet;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONObject;

public class Session{
	
	/**
	 * Shared by every session; only a non-null listener passed to getActiveSession replaces it, so
	 * passing null never unregisters it.
	 */
	private static LoginInterface m_interface;
	/**
	 * Created lazily by getActiveSession and set back to null by clearSession.
	 */
	private static Session m_activeSession;
	
	private Context m_context;
	private SessionStatus m_sessionStatus = SessionStatus.NOT_LOGGED_IN;
	private LoginTypes m_loginType;
	private String m_webToken;
	private WebTokenData m_webTokenData;
	private String m_alias;
	private String m_password;
	private String m_accessToken;
	/**
	 * -1 stands for no location; logout resets it to that.
	 */
	private int m_locationID;
	
	private ArrayList<UACGroup> m_uacGroups;
	
	/**
	 * Ends in renewToken, so building a session with stored credentials starts a network request
	 * at once; without credentials, any registered listener is told NOT_LOGGED_IN straight away.
	 */
	private Session(Context context){
		m_context = context;
		
		// Stored values are enum ordinals, and the default 0 picks the first constant, so
		// reordering SessionStatus or LoginTypes changes the meaning of stored data.
		m_sessionStatus = SessionStatus.values()[Preferences.getPreference(m_context, "SESSION_STATUS", 0)];
		m_loginType = LoginTypes.values()[Preferences.getPreference(m_context, "LOGIN_TYPE", 0)];
		m_webToken = Preferences.getPreference(m_context, "WEB_TOKEN", null);
		m_webTokenData = deserializeToken(m_webToken);
		m_alias = Preferences.getPreference(m_context, "ALIAS", null);
		m_password = Preferences.getPreference(m_context, "PASSWORD", null);
		//The access token is taken from the Facebook manager instead of the preferences
		m_accessToken = NewFacebookManager.getINSTANCE().getAccessToken();
		String serialized_uac_groups = Preferences.getPreference(m_context, "UAC_GROUPS", null);
		if(serialized_uac_groups != null){
			Gson gson = new Gson();
			m_uacGroups = gson.fromJson(serialized_uac_groups, new TypeToken<ArrayList<UACGroup>>(){}.getType());
			//Deactivate the restored UAC group with ID 1
			if(m_uacGroups != null){
				for(int a = 0; a < m_uacGroups.size(); a++){
					if(m_uacGroups.get(a).getGroupID() == 1){
						m_uacGroups.get(a).setActive(false);
						break;
					}
				}
			}
		}
		// A stored login type of None plus an access token from the manager counts as a Facebook
		// login.
		if(m_accessToken != null && m_loginType == LoginTypes.None)
			m_loginType = LoginTypes.Facebook;
		m_locationID = Preferences.getPreference(m_context, "LOCATION_ID", -1);
		//A Facebook session without access token can't be renewed
		if((m_accessToken == null || m_accessToken.length() == 0)
				&& m_loginType == LoginTypes.Facebook)
			logout();
		
		renewToken();
	}
	
	public static Session getActiveSession(Context context){
		return getActiveSession(context, null);
	}
	
	/**
	 * The listener is assigned before the constructor runs, so callbacks from the first renewal
	 * already reach it; the context is only used when the session is first created.
	 */
	public static Session getActiveSession(Context context, LoginInterface loginInterface) {
		if (loginInterface != null) {
			m_interface = loginInterface;
		}
		if (m_activeSession == null)
			m_activeSession = new Session(context);
		return m_activeSession;
	}
	
	/**
	 * Overloads without locationID keep the current m_locationID, which is still persisted.
	 */
	public void openSession(String webToken, String alias, String password, int locationID){
		m_locationID = locationID;
		openSession(LoginTypes.Tobit, webToken, alias, password, null);
	}
	
	public void openSession(String webToken, String alias, String password){
		openSession(LoginTypes.Tobit, webToken, alias, password, null);
	}
	
	public void openSession(String webToken, String access_token, int locationID) {
		m_locationID = locationID;
		openSession(LoginTypes.Facebook, webToken, null, null, access_token);
	}
	
	public void openSession(String webToken, String access_token) {
		openSession(LoginTypes.Facebook, webToken, null, null, access_token);
	}
	
	/**
	 * m_webTokenData and the session status are not updated here; they change only once the
	 * renewal response arrives in reinitSession.
	 */
	private void openSession(LoginTypes loginType, String webToken, String alias, String password, String access_token){
		m_loginType = loginType;
		m_webToken = webToken;
		if(m_loginType == LoginTypes.Tobit){
			WebTokenData tmpToken = deserializeToken(m_webToken);
			boolean upperCase = false;
			if((tmpToken != null && tmpToken.isUpperCase()))
				upperCase = true;
			m_alias = alias;
			//UPPER CASE Parameter Hack :/
			if(password != null && upperCase)
				password = password.toUpperCase();
			// Only the salted hash is kept, and that hash is what gets persisted and returned by
			// getPassword.
			m_password = getMD5Hash(password);
		}
		// For a Tobit login this sets the access token to null; for Facebook the previous alias
		// and password fields stay as they were.
		m_accessToken = access_token;
		Preferences.setPreference(m_context, "LOGIN_TYPE", m_loginType.ordinal());
		Preferences.setPreference(m_context, "WEB_TOKEN", m_webToken);
		Preferences.setPreference(m_context, "ALIAS", m_alias);
		Preferences.setPreference(m_context, "PASSWORD", m_password);
		Preferences.setPreference(m_context, "LOCATION_ID", m_locationID);
		renewToken();
	}
	
	public void forceRenewToken() {
		renewToken();
	}
	
	public String getWebToken(){
		return m_webToken;
	}
	
	public WebTokenData getWebTokenData(){
		return m_webTokenData;
	}
	
	public String getAlias(){
		return m_alias;
	}
	
	public String getPassword(){
		return m_password;
	}
	
	public String getAccessToken(){
		return m_accessToken;
	}
	
	public int getLocationID() {
		return m_locationID;
	}
	
	public LoginTypes getLoginType(){
		return m_loginType;
	}
	
	/**
	 * Tobit renewal needs alias and password, and Facebook renewal a non-empty access token;
	 * otherwise the listener gets NOT_LOGGED_IN with the current status as the old one, and
	 * m_sessionStatus itself is left unchanged.
	 */
	private void renewToken(){
		if((m_alias != null && m_password != null && m_loginType == LoginTypes.Tobit) ||
				(m_accessToken != null && m_accessToken.length() > 0 && m_loginType == LoginTypes.Facebook)){
			// The request and reinitSession run on the AsyncTask worker thread, so onLogin calls
			// from this branch arrive off the calling thread.
			new AsyncTask<String, Void, Void>(){

				@Override
				protected Void doInBackground(String... params) {
					TobitLoginNet loginNet = new TobitLoginNet();
					TobitLoginResponse res = null;
					// m_loginType is read again when the task runs, so a logout in between yields
					// None and a null response.
					switch(m_loginType){
					case None:
						break;
					case Facebook:
						res = loginNet.renewFB(Session.this);
						break;
					case Tobit:
						res = loginNet.renew(Session.this);
						break;
					}
					// A missing response reports the unchanged status as both new and old.
					if(res == null){
						if(m_interface != null){
							m_interface.onLogin(m_sessionStatus, m_sessionStatus, "");
						}
					} else {
						reinitSession(res);
					}
					return null;
				}
				
			}.execute("");
		} else {
			if(m_interface != null){
				m_interface.onLogin(SessionStatus.NOT_LOGGED_IN, m_sessionStatus, "");
			}
		}
	}
	
	/**
	 * The next getActiveSession call then builds a new Session from the cleared preferences.
	 */
	public void clearSession(){
		logout();
		m_activeSession = null;
	}
	
	/**
	 * No listener is notified here; callers such as reinitSession send the callback themselves.
	 */
	public void logout(){
		m_sessionStatus = SessionStatus.FORCE_LOGOUT;
		m_loginType = LoginTypes.None;
		m_webToken = null;
		m_alias = null;
		m_password = null;
		m_accessToken = null;
		m_uacGroups = null;
		m_locationID = -1;
		Preferences.setPreference(m_context, "LOGIN_TYPE", m_loginType.ordinal());
		Preferences.setPreference(m_context, "WEB_TOKEN", m_webToken);
		Preferences.setPreference(m_context, "ALIAS", m_alias);
		Preferences.setPreference(m_context, "PASSWORD", m_password);
		Preferences.setPreference(m_context, "SESSION_STATUS", m_sessionStatus.ordinal());
		//Reinit UAC Groups
		Preferences.setPreference(m_context, "UAC_GROUPS", null);
		Preferences.setPreference(m_context, "LOCATION_ID", m_locationID);
	}
	
	public void setUACGroups(ArrayList<UACGroup> uac_groups){
		ArrayList<UACGroup> old_groups;
		// Copied because m_uacGroups is replaced below; the copy still holds the old group objects
		// whose flags are read later.
		if(m_uacGroups != null)
			old_groups = (ArrayList<UACGroup>) m_uacGroups.clone();
		else
			old_groups = new ArrayList<>();
		if(m_sessionStatus == SessionStatus.LOGGED_IN){
			m_uacGroups = uac_groups;
		} else {
			m_uacGroups = null;
		}
		
		Gson gson = new Gson();
		// Serialized before the old active flags are copied over, so the stored JSON carries the
		// flags of the incoming list.
		String serialized_uac_groups = gson.toJson(m_uacGroups);
		Preferences.setPreference(m_context, "UAC_GROUPS", serialized_uac_groups);
		
		if(m_uacGroups != null){
			//Compare state of UAC_Group Instances of old and new groups list in order to retain setting choosen by user
			for(int a = 0; a < m_uacGroups.size(); a++){
				for(int b = 0; b < old_groups.size(); b++){
					if(old_groups.get(b).getGroupID() == m_uacGroups.get(a).getGroupID()){
						m_uacGroups.get(a).setActive(old_groups.get(b).isActive());
						break;
					}
				}
			}
		}
	}
	
	public ArrayList<UACGroup> getUACGroups(){
		return m_uacGroups;
	}
	
	/**
	 * Example: groups {1 inactive, 7 active} give [7, -1], since -1 is added whenever group 1 is
	 * present, active or not; a null or empty list gives an empty result.
	 */
	public ArrayList<Integer> getEnabledUACGroupIDs(){
		ArrayList<Integer> enabled_uac_groups = new ArrayList<>();
		if(m_uacGroups != null && m_uacGroups.size() > 0){
			boolean anonymousActive = false;
			for(UACGroup group : m_uacGroups){
				if(group.getGroupID() == 1)
					anonymousActive = true;
				if(group.isActive())
					enabled_uac_groups.add(group.getGroupID());
			}
			if(anonymousActive)
				enabled_uac_groups.add(-1);
		}
		return enabled_uac_groups;
	}
	
	/**
	 * A response that is neither success nor forced logout changes nothing and sends no callback.
	 */
	private void reinitSession(TobitLoginResponse res){
		if(res == null){
			if(m_interface != null){
				m_interface.onLogin(m_sessionStatus, m_sessionStatus, "");
			}
			return;
		}
		SessionStatus oldSessionStatus = m_sessionStatus;
		if(res.getStatus().isSuccess()){
			m_webToken = res.getWebToken();
			m_webTokenData = deserializeToken(m_webToken);
			Preferences.setPreference(m_context, "WEB_TOKEN", m_webToken);
			m_sessionStatus = SessionStatus.LOGGED_IN;
			Preferences.setPreference(m_context, "SESSION_STATUS", m_sessionStatus.ordinal());
			if(m_interface != null){
				m_interface.onLogin(m_sessionStatus, oldSessionStatus, "");
			}
		} else if (res.getStatus().forceLogout()){
			m_sessionStatus = SessionStatus.FORCE_LOGOUT;
			logout();
			if(m_interface != null){
				m_interface.onLogin(m_sessionStatus, oldSessionStatus, "");
			}
		}
	}
	
	/**
	 * Returns null for a null or empty token, a part count other than three, an empty payload, or
	 * any decoding or JSON error.
	 */
	private WebTokenData deserializeToken(String token){
		WebTokenData data = null;
		if(token != null && token.length() > 0){
			try{
		        String[] splitted = token.split("\\.");
		        if(splitted.length == 3){
		            String payload = splitted[1];
		            if(payload.length() > 0){
		                // Converts the base64url alphabet to the standard one before decoding.
		                payload = payload.replace("-", "+");
		                payload = payload.replace("_", "/");
		                //Restore the Base64 padding
		                switch(payload.length() % 4){
		                case 2:	payload += "==";
		                	break;
		                case 3: payload += "=";
		                	break;
		                }
		                String decoded = new String(Base64.decode(payload, Base64.DEFAULT));
		                JSONObject obj = new JSONObject(decoded);
		                return new WebTokenData(obj);
		            }
		        }
		    } catch(Exception e){
		    	e.printStackTrace();
		    }
		}
		return data;
	}

	/**
	 * Wraps the message in a fixed prefix and suffix, hashes the default-charset bytes, and
	 * returns 32 lowercase hex digits, or an empty string if MD5 is unavailable; a null message is
	 * concatenated as the text "null".
	 */
	private String getMD5Hash(String message) {
		try {
			message = "Hurz" + message + "!";
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(message.getBytes());
			byte[] digest = messageDigest.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte singleByte : digest) {
				// Masking turns the signed byte into 0..255, e.g. -1 becomes "ff" and 10 becomes
				// "a", which the loop pads to "0a".
				String hexStr = Integer.toHexString(0xFF & singleByte);
				while (hexStr.length() < 2) {
					hexStr = "0" + hexStr;
				}
				hexString.append(hexStr);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
