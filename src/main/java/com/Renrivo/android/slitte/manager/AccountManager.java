/*
 * A lazily created singleton that fetches account data through an account API client and caches
 * one Account per ACCOUNT_TYPE in a SparseArray keyed by the enum ordinal. loadAccountData fetches
 * either the private account or, in location mode, the account for SettingsManager's location
 * person id. On success it caches the result, stores the private person id in preferences and
 * posts OnAccountDataLoaded. The two loadAccountFor methods fetch by person id or by RFID and
 * return the result without caching it. Every fetch does nothing unless LoginManager reports a
 * login, and each first copies the current web token into the client.
 */
package com.Renrivo.android.slitte.manager;

import android.util.SparseArray;

import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.account.api.models.response.AccountResponse;
import com.Renrivo.android.account.api.network.AccountAPIClient;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

public class AccountManager {

    public enum ACCOUNT_TYPE {
        PRIVATE,
        LOCATION
    }

    private static AccountManager INSTANCE = null;
    private SparseArray<Account> m_accounts = null;
    private AccountAPIClient m_accountConnector = null;
    private boolean m_locationAccount = false;

    private AccountManager() {
        // The test-service flag and language are read once here and stay fixed for the singleton's
        // lifetime; only the token is refreshed before each request.
        this.m_accountConnector = new AccountAPIClient(SlitteApp.getAppContext(),
                Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false),
                false,
                LoginManager.getInstance().getWebToken(),
                SlitteApp.getAppContext().getString(R.string.STR_LANGUAGE_NAME)
        );

        this.m_accounts = new SparseArray<>();
    }

    public static AccountManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AccountManager();
        }
        return INSTANCE;
    }

    /**
     * Drops both cached types and the stored private person id.
     */
    public void clearAccounts() {
        this.m_accounts.clear();
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_PRIVATE_PERSONID", null);
    }

    public void clearAccount(ACCOUNT_TYPE type) {
        if (type != null) {
            // Keys are ordinals: PRIVATE is 0 and LOCATION is 1.
            this.m_accounts.remove(type.ordinal());

            if (type == ACCOUNT_TYPE.PRIVATE) {
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_PRIVATE_PERSONID", null);
            }
        }
    }

    public Account getAccount(ACCOUNT_TYPE type) {
        if (type != null) {
            return this.m_accounts.get(type.ordinal());
        }
        return null;
    }

    public void loadAccountData() {
        // Repeats the mode of the last load, which starts as false, meaning the private account.
        loadAccountData(this.m_locationAccount);
    }

    private void loadAccountData(boolean b_locationAccount) {
        this.m_locationAccount = b_locationAccount;

        if (LoginManager.getInstance().isLoggedIn()) {

            String personId = null;
            // For the private account both lookup arguments stay null.
            if (this.m_locationAccount == true) {
                //update personId
                personId = SettingsManager.getINSTANCE().getLocationPersonID();
            }


            m_accountConnector.updateAccessToken(LoginManager.getInstance().getWebToken());
            AccountResponse response = m_accountConnector.get(null, personId);
            if ((response != null) && (response.isSuccess() == true) && (response.getData() != null)) {

                // Only the private account's id is written to preferences, so a location load
                // leaves the stored id unchanged.
                if (this.m_locationAccount == false) {
                    //load new personId to set pref
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_PRIVATE_PERSONID", response.getData().getPersonId());
                }

                // For example, a location load stores under key 1 and replaces any earlier entry;
                // a failed or empty response changes nothing and posts no event.
                this.m_accounts.put(this.m_locationAccount ? ACCOUNT_TYPE.LOCATION.ordinal() : ACCOUNT_TYPE.PRIVATE.ordinal(), response.getData());
                EventBus.getInstance().post(new OnAccountDataLoaded());
            }


        }
    }

    /**
     * Returns null when logged out, when personId is null, or when the response fails or has no
     * data.
     */
    public Account loadAccountForPersonId(String personId) {
        Account account = null;
        if (LoginManager.getInstance().isLoggedIn()) {
            if (personId != null) {
                m_accountConnector.updateAccessToken(LoginManager.getInstance().getWebToken());
                AccountResponse response = m_accountConnector.get(null, personId);
                if ((response != null) && (response.isSuccess() == true) && (response.getData() != null)) {
                    account = response.getData();
                }
            }
        }
        return account;
    }

    /**
     * Same as loadAccountForPersonId, but the RFID goes in the first lookup argument.
     */
    public Account loadAccountForRFID(String strRFID) {
        Account account = null;
        if (LoginManager.getInstance().isLoggedIn()) {
            if (strRFID != null) {
                m_accountConnector.updateAccessToken(LoginManager.getInstance().getWebToken());
                AccountResponse response = m_accountConnector.get(strRFID, null);
                if ((response != null) && (response.isSuccess() == true) && (response.getData() != null)) {
                    account = response.getData();
                }
            }
        }
        return account;
    }
}
