/*
 * Keeps one shared login session whose login type, tokens, alias, location and group list are
 * saved in Preferences and read back when the instance is built. Callers get the instance through
 * getActiveSession, then call an openSession overload, which stores the credentials and starts a
 * background task. That task requests a long token when none is usable, then a short token, and
 * passes each response to newSession or renewSession. Those handlers update fields and Preferences
 * and report through the static LoginInterface and, for a new long token, the stored
 * LoginCallback. An unauthorized long- or short-token response clears everything through logout.
 */
package com.Renrivo.android.sdk.login.tobit.models;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.sdk.login.tobit.interfaces.LoginInterface;
import com.Renrivo.android.sdk.login.tobit.models.json.WebTokenData;
import com.Renrivo.android.sdk.login.tobit.models.json.response.ResponseStatusCode;
import com.Renrivo.android.sdk.login.tobit.models.json.response.TobitLoginResponseV2;
import com.Renrivo.android.sdk.login.tobit.network.TobitLoginNetV2;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class SessionV2 {

    /**
     * Built lazily by getActiveSession and dropped by clearSession, so every caller shares one set
     * of tokens.
     */
    private static SessionV2 m_activeSession;
    /**
     * Static and shared by every instance; it is replaced only when a non-null listener is passed
     * to getActiveSession, so later calls without one keep the earlier listener.
     */
    private static LoginInterface m_interface;

    private SessionStatus m_sessionStatus = SessionStatus.NOT_LOGGED_IN;
    private LoginTypes m_loginType;
    private Context m_context;
    private String m_shortToken;
    private String m_longToken;
    /**
     * Epoch milliseconds when the current long token was stored. It defaults to 0 when never
     * saved, which makes the elapsed hours huge, so RenewTokenTask treats the token as expired.
     */
    private long longTokenDate;
    private WebTokenData m_shortTokenData;
    private String m_idToken;
    private WebTokenData m_idTokenData;
    private String m_alias;
    private String m_password;
    private String m_accessToken;


    private ArrayList<UACGroup> m_uacGroups;
    private int m_locationID;

    private boolean passwordNotHashed;

    /**
     * Age limit in whole hours; RenewTokenTask renews a long token only once it is older than
     * this.
     */
    private int maxLongTokenAge = 24;

    /**
     * Cache-control value from the last successful short-token response.
     */
    private long cacheConrol;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.GERMANY);
    /**
     * Called with true each time newSession stores a long token; it stays set until replaced.
     */
    private LoginCallback<Boolean> loginCallback;

    private SessionV2(Context context) {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        m_context = context;
        // Saved ordinals index straight into the enum arrays, so reordering SessionStatus or
        // LoginTypes changes what stored values mean; the default 0 selects the first constant.
        m_sessionStatus = SessionStatus.values()[Preferences.getPreference(m_context, "SESSION_STATUS", 0)];

        m_loginType = LoginTypes.values()[Preferences.getPreference(m_context, "LOGIN_TYPE", 0)];
        m_shortToken = Preferences.getPreference(m_context, "SHORT_TOKEN", null);
        m_longToken = Preferences.getPreference(m_context, "LONG_TOKEN", null);
        long defaultValue = Long.valueOf(0);
        longTokenDate = Preferences.getPreference(m_context, "LONG_TOKEN_DATE", defaultValue);
        // Null when no short token is stored or when it cannot be decoded.
        m_shortTokenData = deserializeToken(m_shortToken);
        m_alias = Preferences.getPreference(m_context, "ALIAS", null);
        m_password = Preferences.getPreference(m_context, "PASSWORD", null);
        // The Facebook token comes from the Facebook manager rather than Preferences.
        m_accessToken = NewFacebookManager.getINSTANCE().getAccessToken();
        String uacGroupsJson = Preferences.getPreference(m_context, "UAC_GROUPS", null);
        if (uacGroupsJson != null) {
            // The anonymous TypeToken keeps the generic element type so Gson builds UACGroup
            // objects; because active is transient, restored groups start with the value set by
            // the no-arg constructor.
            m_uacGroups = new Gson().fromJson(uacGroupsJson, new TypeToken<ArrayList<UACGroup>>() {
            }.getType());

            if (m_uacGroups != null) {
                for (int i = 0; i < m_uacGroups.size(); i++) {
                    // Only the first group with ID 1 is turned off, because the loop breaks there.
                    if (m_uacGroups.get(i).getGroupID() == 1) {
                        m_uacGroups.get(i).setActive(false);
                        break;
                    }
                }
            }
        }

        // A Facebook token with no saved login type is treated as a Facebook login.
        if (m_accessToken != null && m_loginType == LoginTypes.None) {
            m_loginType = LoginTypes.Facebook;
        }
        m_locationID = Preferences.getPreference(m_context, "LOCATION_ID", -1);

        // A Facebook login without a token has nothing to renew with, so the saved state is wiped
        // first.
        if ((m_accessToken == null || m_accessToken.length() == 0) && m_loginType == LoginTypes.Facebook)
            logout();

        // Building the instance always starts a renewal. After a wipe the type is None and no
        // tokens remain, so renewToken reports NOT_LOGGED_IN when a listener is set.
        renewToken();

    }

    public static SessionV2 getActiveSession(Context context) {
        return getActiveSession(context, null);
    }

    /**
     * The listener is stored before the instance is built, so the constructor's renewal can
     * already report to it. The context is used only on the first call.
     */
    public static SessionV2 getActiveSession(Context context, LoginInterface loginInterface) {
        if (loginInterface != null)
            m_interface = loginInterface;

        if (m_activeSession == null)
            m_activeSession = new SessionV2(context);
        return m_activeSession;
    }

    /*
     * ==================== OPEN SESSION ====================
     */

    /**
     * Open a new Tobit session with login type Tobit (alias & password)
     *
     * @param shortToken shortToken (if available)
     * @param alias      Tobit alias
     * @param password   Tobit password
     * @param locationId SLITTE location id
     */

    public void openSession(String shortToken, String alias, String password, int locationId, LoginCallback<Boolean> loginCallback) {
        // The location and callback are set before delegating so the persist step saves this
        // location and newSession can fire the callback.
        m_locationID = locationId;
        this.loginCallback = loginCallback;
        openSession(LoginTypes.Tobit, shortToken, alias, password, null);
    }

    /**
     * Open a new Tobit session with login type Tobit (alias & password)
     *
     * @param shortToken shortToken (if available)
     * @param alias      Tobit alias
     * @param password   Tobit password
     */
    public void openSession(String shortToken, String alias, String password) {
        // Keeps whatever location and callback were set earlier.
        openSession(LoginTypes.Tobit, shortToken, alias, password, null);
    }

    /**
     * Open a new Tobit session with login type Facebook (accessToken)
     *
     * @param shortToken  shortToken
     * @param accessToken FacebookAccessToken
     * @param locationId  SLITTE location id
     */
    public void openSession(String shortToken, String accessToken, int locationId) {
        m_locationID = locationId;
        openSession(LoginTypes.Facebook, shortToken, null, null, accessToken);
    }

    public void openSession(LoginTypes loginType, String accessToken, int locationId, LoginCallback<Boolean> loginCallback) {
        m_locationID = locationId;
        this.loginCallback = loginCallback;
        // Reuses the session's current short token rather than taking one from the caller.
        openSession(loginType, m_shortToken, null, null, accessToken);
    }


    /**
     * Open a new Tobit session with login type Facebook (accessToken)
     *
     * @param shortToken  shortToken
     * @param accessToken FacebookAccessToken
     */
    public void openSession(String shortToken, String accessToken) {
        openSession(LoginTypes.Facebook, shortToken, null, null, accessToken);
    }

    /**
     * Every openSession overload ends here: it stores the credentials, persists what it keeps,
     * then starts a renewal.
     */
    public void openSession(LoginTypes loginType, String shortToken, String alias, String password, String accessToken) {
        m_loginType = loginType;
        m_shortToken = shortToken;

        if (m_loginType == LoginTypes.Tobit) {
            WebTokenData data = deserializeToken(m_shortToken);
            if (data != null) {
                data.isUpperCase();
            }

            m_alias = alias;
            m_password = password;
            passwordNotHashed = true;
        }

        // A Tobit login passes null here, which clears any earlier Facebook token.
        m_accessToken = accessToken;

        Preferences.setPreference(m_context, "LOGIN_TYPE", m_loginType.ordinal());
        Preferences.setPreference(m_context, "SHORT_TOKEN", m_shortToken);
        Preferences.setPreference(m_context, "ALIAS", m_alias);
        // The password is written as null, so it lives only in memory and a rebuilt session reads
        // back null.
        Preferences.setPreference(m_context, "PASSWORD", null);
        Preferences.setPreference(m_context, "LOCATION_ID", m_locationID);

        renewToken();
    }

    /**
     * Starts from a long token the caller already holds. It is stamped with the current time so it
     * counts as fresh, and only a short token is requested.
     */
    public void openSession(LoginTypes loginType, String longToken) {
        m_loginType = loginType;
        m_longToken = longToken;

        Preferences.setPreference(m_context, "LOGIN_TYPE", m_loginType.ordinal());
        Preferences.setPreference(m_context, "LONG_TOKEN", m_longToken);
        longTokenDate = System.currentTimeMillis();
        Preferences.setPreference(m_context, "LONG_TOKEN_DATE", longTokenDate);

        requestShortToken();
    }

    public boolean isPasswordNotHashed() {
        return passwordNotHashed;
    }

    public void forceRenewToken() {
        renewToken();
    }

    public String getShortToken() {
        return m_shortToken;
    }

    public String getLongToken() {
        return m_longToken;
    }

    public WebTokenData getShortTokenData() {
        return m_shortTokenData;
    }

    public String getAlias() {
        return m_alias;
    }

    public String getPassword() {
        return m_password;
    }

    public String getAccessToken() {
        return m_accessToken;
    }

    public int getLocationID() {
        return m_locationID;
    }

    public LoginTypes getLoginType() {
        return this.m_loginType;
    }

    public void setLoginType(LoginTypes loginType) {
        m_loginType = loginType;
    }

    public long getCacheConrol() {
        return cacheConrol;
    }

    public void setLoginCallback(LoginCallback<Boolean> loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void setLocationID(int newID) {
        m_locationID = newID;
        // Persisted at once, so a session rebuilt from Preferences keeps the new location.
        Preferences.setPreference(m_context, "LOCATION_ID", newID);
    }


    /*
     * ==================== NETWORK ====================
     */

    private void renewToken() {

        // no access token
        if (m_longToken == null && m_accessToken == null && m_loginType != LoginTypes.Tobit && m_interface != null) {
            // Skips the network only when a listener exists; without a listener the task still
            // runs.
            m_interface.onLogin(SessionStatus.NOT_LOGGED_IN, m_sessionStatus, "No LongToken or No AccessToken");
            return;
        }

        // Per AsyncTask rules, execute is called from the main thread. doInBackground calls the
        // listener directly, so onLogin runs on the worker thread.
        new RenewTokenTask(this).execute();
    }

    /**
     * Decides from the session status and the long token's age which requests to make, then feeds
     * each response to newSession or renewSession in that order.
     */
    private static class RenewTokenTask extends AsyncTask<String, Void, Void> {

        SessionV2 sessionV2;

        RenewTokenTask(SessionV2 sessionV2) {
            this.sessionV2 = sessionV2;
        }

        @Override
        protected Void doInBackground(String... strings) {

            TobitLoginNetV2 login = new TobitLoginNetV2();
            TobitLoginResponseV2 response = null;

            // Only a LOGGED_IN session can reuse stored tokens; any other status takes the
            // full-login branch.
            if (sessionV2.m_sessionStatus == SessionStatus.LOGGED_IN) {

                // check if long token is expired
                if ((System.currentTimeMillis() - sessionV2.longTokenDate) / (1000 * 60 * 60) > sessionV2.maxLongTokenAge) {
                    if (sessionV2.m_longToken != null) { // has long token
                        // A successful renewal goes through newSession, which stores the new long
                        // token and resets its date before the short token is requested.
                        response = login.renewLongToken(sessionV2);
                        if (response != null) { // success
                            sessionV2.newSession(response);

                            response = login.getShortToken(sessionV2);

                            sessionV2.renewSession(response);
                        } else { // fail

                            // If renewal returns null, the old long token is still used to try for
                            // a short token.
                            response = login.getShortToken(sessionV2);
                            if (response != null) { // success
                                sessionV2.renewSession(response);
                            }
                        }
                    } else { // no long token
                        // Logged in but holding no long token, so a full login with the current
                        // type is needed first.
                        response = login.getLongToken(sessionV2, sessionV2.m_loginType);
                        if (response != null) { // success
                            sessionV2.newSession(response);

                            response = login.getShortToken(sessionV2);

                            sessionV2.renewSession(response);
                        }
                    }
                }
                // long token is valid
                else {
                    response = login.getShortToken(sessionV2);
                    if (response != null) { // success
                        sessionV2.renewSession(response);
                    }
                }
            }
            // first login, no short and long token
            else {
                // No reusable session, so a long token is requested using the stored login type
                // and credentials.
                response = login.getLongToken(sessionV2, sessionV2.m_loginType);
                if (response != null) { // success
                    sessionV2.newSession(response);

                    response = login.getShortToken(sessionV2);

                    sessionV2.renewSession(response);
                }
            }

            // response holds the last request made; null means it failed, and the listener is told
            // the status did not change.
            if (response == null) {
                if (m_interface != null)
                    m_interface.onLogin(sessionV2.m_sessionStatus, sessionV2.m_sessionStatus, "");
            }

            return null;
        }
    }

    private void requestShortToken() {
        // Without a long token no short token can be asked for, so the failure is reported
        // straight away.
        if (m_longToken != null) {
            new RequestShortTokenTask(this).execute();
        } else {
            if (m_interface != null)
                m_interface.onLogin(SessionStatus.NOT_LOGGED_IN, m_sessionStatus, "No LongToken");
        }
    }

    /**
     * Unlike RenewTokenTask, a null response here ends the session.
     */
    private static class RequestShortTokenTask extends AsyncTask<String, Void, Void> {

        SessionV2 sessionV2;

        RequestShortTokenTask(SessionV2 sessionV2) {
            this.sessionV2 = sessionV2;
        }

        @Override
        protected Void doInBackground(String... strings) {

            TobitLoginNetV2 login = new TobitLoginNetV2();
            TobitLoginResponseV2 response = login.getShortToken(sessionV2);

            if (response != null) { // success
                sessionV2.renewSession(response);
            } else { // fail
                // The prior status is captured before logout so the listener sees the transition
                // from it to FORCE_LOGOUT.
                SessionStatus lastSessionStatus = sessionV2.m_sessionStatus;
                sessionV2.m_sessionStatus = SessionStatus.FORCE_LOGOUT;
                sessionV2.logout();
                if (m_interface != null)
                    m_interface.onLogin(sessionV2.m_sessionStatus, lastSessionStatus, "Failed to request ShortToken");
            }
            return null;
        }
    }

    public void requestIdToken() {

        // exit if no short token
        if (m_shortToken == null) {
            return;
        }

        new RequesIdTokenTask(this).execute();
    }

    private static class RequesIdTokenTask extends AsyncTask<String, Void, Void> {

        SessionV2 sessionV2;

        RequesIdTokenTask(SessionV2 sessionV2) {
            this.sessionV2 = sessionV2;
        }

        @Override
        protected Void doInBackground(String... strings) {

            TobitLoginNetV2 login = new TobitLoginNetV2();
            TobitLoginResponseV2 response;

            // A null response is ignored without a callback; otherwise setIdToken handles the
            // status.
            if ((response = login.getIdToken(sessionV2)) != null) {
                sessionV2.setIdToken(response);
            }

            return null;
        }
    }

    /*
     * ==================== SESSION MANAGEMENT ====================
     */

    public void clearSession() {
        // The next getActiveSession builds a fresh instance, which reads the values logout just
        // cleared.
        logout();
        m_activeSession = null;
    }

    public void logout() {
        // FORCE_LOGOUT is persisted below, so a rebuilt session is not LOGGED_IN and
        // RenewTokenTask takes the full-login branch.
        m_sessionStatus = SessionStatus.FORCE_LOGOUT;

        m_loginType = LoginTypes.None;
        m_shortToken = null;
        m_alias = null;
        m_password = null;
        m_accessToken = null;
        m_uacGroups = null;
        m_locationID = -1;
        m_longToken = null;
        m_shortTokenData = null;
        m_idToken = null;
        m_idTokenData = null;

        // LOGIN_TYPE is saved as the ordinal of None, and LOCATION_ID as -1, which matches the
        // constructor's default.
        Preferences.setPreference(m_context, "LOGIN_TYPE", m_loginType.ordinal());
        Preferences.setPreference(m_context, "WEB_TOKEN", m_shortToken);
        Preferences.setPreference(m_context, "SHORT_TOKEN", m_shortToken);
        Preferences.setPreference(m_context, "ID_TOKEN", m_idToken);
        Preferences.setPreference(m_context, "ALIAS", m_alias);
        Preferences.setPreference(m_context, "PASSWORD", m_password);
        Preferences.setPreference(m_context, "SESSION_STATUS", m_sessionStatus.ordinal());
        Preferences.setPreference(m_context, "UAC_GROUPS", null);
        Preferences.setPreference(m_context, "LOCATION_ID", m_locationID);
        Preferences.setPreference(m_context, "LONG_TOKEN", m_longToken);
    }

    public void setUACGroups(ArrayList<UACGroup> newUACGroups) {
        ArrayList<UACGroup> oldUACGroups;
        // A shallow clone keeps the old flags reachable after the list is replaced.
        if (m_uacGroups != null)
            oldUACGroups = (ArrayList<UACGroup>) m_uacGroups.clone();
        else
            oldUACGroups = new ArrayList<>();

        // Groups are kept only while logged in; otherwise null is stored, Gson writes "null", and
        // the constructor's null check handles it on restore.
        if (m_sessionStatus == SessionStatus.LOGGED_IN)
            m_uacGroups = newUACGroups;
        else
            m_uacGroups = null;

        if (m_uacGroups != null) {
            // Active flags are carried over by ID. For example, old [1 off, 5 off] and new [5 on,
            // 7 on] give 5 off and 7 on, because 7 has no old match and keeps its own flag.
            for (int i = 0; i < m_uacGroups.size(); i++) {
                for (int j = 0; j < oldUACGroups.size(); j++) {
                    if (oldUACGroups.get(j).getGroupID() == m_uacGroups.get(i).getGroupID()) {
                        m_uacGroups.get(i).setActive(oldUACGroups.get(j).isActive());
                        break;
                    }
                }
            }
        }

        Preferences.setPreference(m_context, "UAC_GROUPS", new Gson().toJson(m_uacGroups));
    }

    public ArrayList<UACGroup> getUACGroups() {
        return m_uacGroups;
    }

    /**
     * Returns the IDs of active groups, plus -1 when a group with ID 1 is present even if
     * inactive. For example, 1 off and 5 on give [5, -1]; a null or empty list gives [].
     */
    public ArrayList<Integer> getEnabledUACGroupIDs() {
        ArrayList<Integer> IDs = new ArrayList<>();
        if (m_uacGroups != null && m_uacGroups.size() > 0) {
            boolean guestIsEnabled = false;
            for (UACGroup group : m_uacGroups) {
                if (group.getGroupID() == 1)
                    guestIsEnabled = true;
                if (group.isActive()) {
                    IDs.add(group.getGroupID());
                }
            }

            if (guestIsEnabled)
                IDs.add(-1);
        }
        return IDs;
    }

    /**
     * Handles a short-token response. Null reports an unchanged status, SUCCESS stores the token
     * and marks the session LOGGED_IN, and ERROR_UNAUTHORIZED logs out. Any other status changes
     * nothing and sends no callback.
     */
    private void renewSession(TobitLoginResponseV2 response) {
        if (response == null) {
            if (m_interface != null)
                m_interface.onLogin(this.m_sessionStatus, this.m_sessionStatus, "");
            return;
        }

        SessionStatus lastSessionStatus = m_sessionStatus;

        if (response.getStatus() == ResponseStatusCode.SUCCESS) {
            m_shortToken = response.getToken();
            m_shortTokenData = deserializeToken(m_shortToken);
            Preferences.setPreference(m_context, "SHORT_TOKEN", m_shortToken);
            // This is the only place the session becomes LOGGED_IN.
            m_sessionStatus = SessionStatus.LOGGED_IN;
            Preferences.setPreference(m_context, "SESSION_STATUS", m_sessionStatus.ordinal());
            cacheConrol = response.getCacheControl();
            if (m_interface != null)
                m_interface.onLogin(m_sessionStatus, lastSessionStatus, "ShortToken renewed successfully");
        } else if (response.getStatus() == ResponseStatusCode.ERROR_UNAUTHORIZED) {
            m_sessionStatus = SessionStatus.FORCE_LOGOUT;
            logout();
            if (m_interface != null)
                m_interface.onLogin(m_sessionStatus, lastSessionStatus, "Failed to renew ShortToken " + ResponseStatusCode.ERROR_UNAUTHORIZED.name());
        }
    }

    /**
     * Handles a long-token response. SUCCESS stores the token and its date, clears the saved alias
     * and password, and fires loginCallback, but leaves the session status as it was. Other
     * non-null statuses apart from ERROR_UNAUTHORIZED are ignored.
     */
    private void newSession(TobitLoginResponseV2 response) {
        if (response == null) {
            if (m_interface != null)
                m_interface.onLogin(this.m_sessionStatus, this.m_sessionStatus, "");
            return;
        }

        SessionStatus lastSessionStatus = m_sessionStatus;

        if (response.getStatus() == ResponseStatusCode.SUCCESS) {
            m_longToken = response.getToken();

            Preferences.setPreference(m_context, "LONG_TOKEN", m_longToken);
            // Saves the status unchanged; renewSession is what later marks the session LOGGED_IN.
            Preferences.setPreference(m_context, "SESSION_STATUS", m_sessionStatus.ordinal());

            longTokenDate = System.currentTimeMillis();
            Preferences.setPreference(m_context, "LONG_TOKEN_DATE", longTokenDate);

            Preferences.setPreference(m_context, "ALIAS", null);
            Preferences.setPreference(m_context, "PASSWORD", null);

            if (loginCallback != null) loginCallback.callback(true);

        } else if (response.getStatus() == ResponseStatusCode.ERROR_UNAUTHORIZED) {
            m_sessionStatus = SessionStatus.FORCE_LOGOUT;
            logout();
            if (m_interface != null)
                m_interface.onLogin(m_sessionStatus, lastSessionStatus, "Failed to renew LongToken " + ResponseStatusCode.ERROR_UNAUTHORIZED.name());
        }
    }

    /**
     * Reads the middle of three dot-separated parts as base64url JSON. Anything other than three
     * parts, or any exception from decoding or JSON parsing, gives null.
     */
    private WebTokenData deserializeToken(String shortToken) {
        WebTokenData webTokenData = null;

        try {
            if (shortToken != null && shortToken.length() > 0) {
                String[] split = shortToken.split("\\.");
                if (split.length != 3)
                    return null;

                String base64Payload = split[1];
                if (base64Payload.length() > 0) {
                    base64Payload = base64Payload.replace("-", "+");
                    base64Payload = base64Payload.replace("_", "/");

                    // Restores the padding that base64url drops. A 22-character payload has
                    // remainder 2 and gets "==" to reach 24; remainder 3 gets "=", and remainders
                    // 0 and 1 are left as they are.
                    switch (base64Payload.length() % 4) {
                        case 2:
                            base64Payload += "==";
                            break;
                        case 3:
                            base64Payload += "=";
                            break;
                    }
                    byte[] data = Base64.decode(base64Payload, Base64.DEFAULT);
                    // Decodes with the platform default charset.
                    String body1 = new String(data);
                    JSONObject jpBody = new JSONObject(body1);

                    webTokenData = new WebTokenData(jpBody);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return webTokenData;
    }

    /**
     * Puts fixed text around the password, hashes it with MD5 and returns 32 lowercase hex
     * characters, one pair per byte. If MD5 is unavailable it returns an empty string.
     */
    private String getMD5Hash(String password) {
        try {
            password = "Hurz" + password + "!";

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(password.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // toHexString drops leading zeros, so byte 0x0A gives "a", which is padded to
                // "0a".
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public SessionStatus getSessionStatus() {
        return m_sessionStatus;
    }

    public String getIdToken() {
        return m_idToken;
    }

    /**
     * Unlike the session handlers, an unauthorized response here only reports through onIdToken
     * and keeps the session. Null and other statuses are ignored.
     */
    public void setIdToken(TobitLoginResponseV2 response) {
        if (response == null) {
            return;
        }

        if (response.getStatus() == ResponseStatusCode.SUCCESS) {
            m_idToken = response.getToken();
            m_idTokenData = deserializeToken(m_idToken);

            Preferences.setPreference(m_context, "ID_TOKEN", m_idToken);

            if (m_interface != null)
                m_interface.onIdToken("IdToken renewed successfully");
        } else if (response.getStatus() == ResponseStatusCode.ERROR_UNAUTHORIZED) {
            if (m_interface != null)
                m_interface.onIdToken("Failed to renew IdToken " + ResponseStatusCode.ERROR_UNAUTHORIZED.name());
        }
    }


}
