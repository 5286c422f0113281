/*
 * Builds the App-Mode settings screen in code and keeps it in step with one AppModeSettings
 * object, which is stored as Gson JSON under the "PREF_SETTINGS_APP_MODE" preference. onCreate
 * loads that object before onCreateView builds the hierarchy, so every preference takes its first
 * state from it. Each listener follows the same pattern: it changes the shared settings object,
 * updates its own title, summary or checked state, then calls saveAppModeSettings to write the
 * whole object back. Choosing a TAPP goes through showTappSelectDialog, which loads and filters
 * the tabs on a background thread, shows a select dialog and passes the chosen Tab back through a
 * callback. Both the enable switch and the choose entry use that callback.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.ChaynsDialogManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.SelectDialogCallback;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A {@link android.preference.PreferenceFragment} for App-Mode settings
 *
 */
public class AppModePreferenceFragment extends PreferenceFragment {

    // Members
    private ProgressDialog m_progressDialog;

    /**
     * Single in-memory copy of the settings shared by every listener below; each change is made
     * here first and then persisted as a whole, so a listener that changed a field without calling
     * saveAppModeSettings would leave the stored JSON out of step.
     */
    private AppModeSettings m_appModeSettings;
    /**
     * Serializer used both to read the settings in onCreate and to write them in
     * saveAppModeSettings, so the stored JSON and the AppModeSettings fields have to stay
     * compatible; it is created in onCreate and must exist before any save.
     */
    private Gson m_gson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_gson = new Gson();

        // Load App-Mode Settings
        String settingsString = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_APP_MODE", null);
        // With no stored JSON a default AppModeSettings is used; nothing is written until the
        // first change is saved.
        if (settingsString != null)
            m_appModeSettings = m_gson.fromJson(settingsString, AppModeSettings.class);
        else
            m_appModeSettings = new AppModeSettings();
    }

    /**
     * The hierarchy is built here and not in the constructor because every preference reads its
     * starting value from m_appModeSettings, which onCreate has already loaded by this point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create new View
        View view = inflater.inflate(R.layout.activity_preference_pg, container, false);

        // Set PreferenceHierarchy
        setPreferenceScreen(createPreferenceHierarchy());

        // Return
        return view;
    }

    /**
     * Writes the complete settings object, not only the changed field, under the same key that
     * onCreate reads, so the latest in-memory state replaces whatever was stored.
     */
    private void saveAppModeSettings() {
        String settingsString = m_gson.toJson(m_appModeSettings);
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_APP_MODE", settingsString);
    }

    /**
     * Parses a whole decimal number and returns fallback when the text is not one, e.g. "12" gives
     * 12 while "", "abc" or "1.5" give the fallback; callers pass -1 when bad input must be
     * rejected, or the current value when it must be kept.
     */
    private static int parseIntOr(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Creates the enable switch followed by three categories: TAPP, dialog and global settings.
     * The preference objects are captured by the anonymous listeners so that each callback can
     * refresh its own summary, title or checked state after it changes the settings.
     */
    private PreferenceScreen createPreferenceHierarchy() {
        PreferenceManager preferenceManager = getPreferenceManager();
        PreferenceScreen screen = preferenceManager.createPreferenceScreen(getActivity());

        // Enabled Switch
        PreferenceCategory prefCatTapp = new PreferenceCategory(getActivity());

        final SwitchPreference prefEnabled = new SwitchPreference(getActivity());
        prefEnabled.setTitle("Aktivieren");
        prefEnabled.setChecked(m_appModeSettings.isEnabled());
        // The listener ends by returning false, which stops the framework from applying newValue
        // itself; the switch only moves where this code or its dialog callbacks call setChecked,
        // so a cancelled dialog leaves the switch as it was.
        prefEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Check new state
                boolean enable = ((Boolean) newValue);
                if (enable) {
                    // A TAPP id above zero means one was already chosen, so App-Mode can be
                    // enabled at once; with 0 or -1 the user must first pick a TAPP, and enabling
                    // happens only if the pick succeeds.
                    if (m_appModeSettings.getTappId() > 0) {
                        // Set preferences
                        m_appModeSettings.setEnabled(true);
                        prefEnabled.setChecked(true);
                        saveAppModeSettings();
                    } else {
                        // Show TAPP-Select dialog
                        showTappSelectDialog(new IValueCallback<Tab>() {
                            @Override
                            public void callback(Tab value) {
                                // A null value means the select dialog was cancelled or nothing
                                // was selected, so the switch is forced back to unchecked and
                                // App-Mode stays off; otherwise the TAPP id, the category title
                                // and the enabled flag are all set before one save.
                                if (value != null) {
                                    // Set preferences
                                    prefCatTapp.setTitle(getString(R.string.STR_SETTINGS_APPMODE_CAT_TAPP, "(" + value.getText() + ")"));
                                    m_appModeSettings.setTappId(value.getTappID());
                                    m_appModeSettings.setEnabled(true);
                                    prefEnabled.setChecked(true);
                                    saveAppModeSettings();
                                } else {
                                    prefEnabled.setChecked(false);
                                }

                            }
                        });
                    }
                } else {
                    // Ask user to deactivate APP-Mode
                    DialogManager.showYesNoDialog(getActivity(), -1, "Den KioskModus wirklich deaktivieren?", new View.OnClickListener() {
                        // Runs only when the user confirms; if the user declines, nothing changes
                        // and the switch stays checked because the listener already returned
                        // false.
                        @Override
                        public void onClick(View v) {
                            // Set Preference
                            prefEnabled.setChecked(false);
                            m_appModeSettings.setEnabled(false);
                            saveAppModeSettings();
                        }
                    }, null, true);
                }

                return false;
            }
        });
        screen.addPreference(prefEnabled);

        // -----------------------------------------
        // TAPP settings
        // -----------------------------------------

        prefCatTapp.setTitle(getString(R.string.STR_SETTINGS_APPMODE_CAT_TAPP, ""));
        // When a TAPP id is stored, its current text is looked up so the title shows the latest
        // name; an id that TabManager no longer knows is reset to -1 and saved, so the next
        // attempt to enable asks for a TAPP again.
        if (m_appModeSettings.getTappId() > 0) {
            Tab tapp = TabManager.getINSTANCE().getTapp(m_appModeSettings.getTappId());
            if (tapp != null) {
                prefCatTapp.setTitle(getString(R.string.STR_SETTINGS_APPMODE_CAT_TAPP, "(" + tapp.getText() + ")"));
            } else {
                m_appModeSettings.setTappId(-1);
                saveAppModeSettings();
            }
        }
        screen.addPreference(prefCatTapp);

        Preference prefTappChoose = new Preference(getActivity());
        prefTappChoose.setTitle(R.string.STR_SETTINGS_APPMODE_TAPP_CHOOSE);
        // Unlike the enable path, choosing here only changes the TAPP id and the category title
        // and leaves the enabled flag untouched; a cancelled selection changes nothing at all.
        prefTappChoose.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTappSelectDialog(new IValueCallback<Tab>() {
                    @Override
                    public void callback(Tab value) {
                        if (value != null) {
                            // Set preferences
                            prefCatTapp.setTitle(getString(R.string.STR_SETTINGS_APPMODE_CAT_TAPP, "(" + value.getText() + ")"));
                            m_appModeSettings.setTappId(value.getTappID());
                            saveAppModeSettings();
                        }
                    }
                });
                return false;
            }
        });
        prefCatTapp.addPreference(prefTappChoose);

        // Force restart switch
        final SwitchPreference prefForceRestart = new SwitchPreference(getActivity());
        prefForceRestart.setTitle("Automatischer Neustart");
        prefForceRestart.setSummary("App startet neu, wenn sie in den Hintergrund geht");
        prefForceRestart.setChecked(m_appModeSettings.isForceRestartAfterLeaving());
        // The new value is stored first and the switch is then set from the settings before false
        // is returned, so the displayed state always mirrors what gets saved.
        prefForceRestart.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Enable or disable forced restart
                m_appModeSettings.setForceRestartAfterLeaving((Boolean) newValue);

                prefForceRestart.setChecked(m_appModeSettings.isForceRestartAfterLeaving());

                // Save settings
                saveAppModeSettings();

                return false;
            }
        });
        prefCatTapp.addPreference(prefForceRestart);

        // Automatic reload time setting
        final Preference prefTappAutomaticReload = new Preference(getActivity());
        prefTappAutomaticReload.setTitle("Automatischer Reload");
        // The summary shows the reload interval in seconds, and it is rebuilt from the settings
        // after each accepted change.
        prefTappAutomaticReload.setSummary(m_appModeSettings.getAutomaticReload() + "s");
        prefTappAutomaticReload.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Show Dialog
                DialogManager.showInputDialog(getActivity(), new IValueCallback<String>() {
                    @Override
                    public void callback(String value) {
                        // The dialog is prefilled with the current interval; a null value is
                        // ignored and leaves the setting unchanged.
                        if (value != null){
                            int reloadS = parseIntOr(value, -1);
                            // Non-numeric input becomes -1 and, like any value below 5, is dropped
                            // without saving, e.g. "3" or "x" keep the current interval while "30"
                            // stores 30 seconds.
                            if (reloadS >= 5) {
                                // Set Automatic-Reload interval
                                m_appModeSettings.setAutomaticReload(reloadS);

                                prefTappAutomaticReload.setSummary(m_appModeSettings.getAutomaticReload() + "s");

                                // Save settings
                                saveAppModeSettings();
                            }
                        }

                    }
                }, m_appModeSettings.getAutomaticReload()+ "", true, 60);

                return false;
            }
        });
        prefCatTapp.addPreference(prefTappAutomaticReload);

        // -----------------------------------------
        // Dialog settings
        // -----------------------------------------

        PreferenceCategory prefCatDialog = new PreferenceCategory(getActivity());
        prefCatDialog.setTitle(R.string.STR_SETTINGS_APPMODE_CAT_DIALOG);
        screen.addPreference(prefCatDialog);

        Preference prefPassword = new Preference(getActivity());
        prefPassword.setTitle(R.string.STR_SETTINGS_APPMODE_PASSWORD);
        // The summary masks the password with one asterisk per character, e.g. a 4-character
        // password shows "****"; with no password the summary is empty.
        String pw = "";
        if (m_appModeSettings.getPassword() != null) {
            for (int i = 0; i < m_appModeSettings.getPassword().length(); i++) {
                pw += "*";
            }
        }
        prefPassword.setSummary(pw);
        prefPassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Show Dialog
                DialogManager.showInputDialog(getActivity(), new IValueCallback<String>() {
                    @Override
                    public void callback(String value) {
                        if (value != null){
                            String pw = value;

                            // An empty entry removes the password by storing null, which also
                            // leaves the masked summary empty.
                            if (pw.length() == 0) {
                                pw = null;
                            }

                            // Set password
                            m_appModeSettings.setPassword(pw);

                            // Save settings
                            saveAppModeSettings();

                            // Set summary
                            pw = "";
                            // The mask is rebuilt from the saved value and not from the raw input,
                            // so an entry cleared to null shows an empty summary.
                            if (m_appModeSettings.getPassword() != null) {
                                for (int i = 0; i < m_appModeSettings.getPassword().length(); i++) {
                                    pw += "*";
                                }
                            }
                            prefPassword.setSummary(pw);
                        }

                    }
                }, m_appModeSettings.getPassword());

                return false;
            }
        });
        prefCatDialog.addPreference(prefPassword);

        Preference prefDialogCount = new Preference(getActivity());
        prefDialogCount.setTitle(R.string.STR_SETTINGS_APPMODE_TAPCOUNT);
        prefDialogCount.setSummary(m_appModeSettings.getTapCount() + "");
        prefDialogCount.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Show Dialog
                DialogManager.showInputDialog(getActivity(), new IValueCallback<String>() {
                    @Override
                    public void callback(String value) {
                        if (value != null){
                            // Unparseable input keeps the current tap count, e.g. "x" leaves it
                            // unchanged; any text that parses as an integer is stored exactly as
                            // given.
                            int tapCount = parseIntOr(value, m_appModeSettings.getTapCount());

                            // Set tap count
                            m_appModeSettings.setTapCount(tapCount);

                            prefDialogCount.setSummary(m_appModeSettings.getTapCount() + "");

                            // Save settings
                            saveAppModeSettings();
                        }

                    }
                }, m_appModeSettings.getTapCount() + "", true, 10);

                return false;
            }
        });
        prefCatDialog.addPreference(prefDialogCount);

        final Preference prefDialogAutomaticClose = new Preference(getActivity());
        prefDialogAutomaticClose.setTitle(R.string.STR_SETTINGS_APPMODE_DIALOG_AUTO_CLOSE);
        // The summary inserts the automatic-close value into a string resource and is rebuilt the
        // same way after each change.
        prefDialogAutomaticClose.setSummary(getString(R.string.STR_SETTINGS_APPMODE_DIALOG_AUTO_CLOSE_SUMMARY, m_appModeSettings.getAutomaticClose() + ""));
        prefDialogAutomaticClose.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Show Dialog
                DialogManager.showInputDialog(getActivity(), new IValueCallback<String>() {
                    @Override
                    public void callback(String value) {
                        if (value != null){
                            // As with the tap count, unparseable input falls back to the current
                            // value, so an invalid entry still saves but changes nothing.
                            int aClose = parseIntOr(value, m_appModeSettings.getAutomaticClose());

                            // Set automatic close time
                            m_appModeSettings.setAutomaticClose(aClose);

                            prefDialogAutomaticClose.setSummary(getString(R.string.STR_SETTINGS_APPMODE_DIALOG_AUTO_CLOSE_SUMMARY, m_appModeSettings.getAutomaticClose() + ""));

                            // Save settings
                            saveAppModeSettings();
                        }

                    }
                }, m_appModeSettings.getAutomaticClose() + "", true, 60);

                return false;
            }
        });
        prefCatDialog.addPreference(prefDialogAutomaticClose);


        // -----------------------------------------
        // Global settings
        // -----------------------------------------

        PreferenceCategory prefCatGlobal = new PreferenceCategory(getActivity());
        prefCatGlobal.setTitle(R.string.STR_SETTINGS_APPMODE_CAT_GLOBAL);
        screen.addPreference(prefCatGlobal);

        //Set Preferenceitems Disabled/Enabled
        CheckBoxPreference cb_deactivateLogin = new CheckBoxPreference(getActivity());
        cb_deactivateLogin.setTitle(R.string.STR_SETTINGS_APPMODE_NO_LOGIN);
        cb_deactivateLogin.setChecked(m_appModeSettings != null && m_appModeSettings.isDeactivateLogin());
        cb_deactivateLogin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // write value to settings
                m_appModeSettings.setDeactivateLogin((Boolean) newValue);

                saveAppModeSettings();

                // Turning this option on also logs out a user who is logged in right now; turning
                // it off does not log anyone in.
                if (m_appModeSettings.isDeactivateLogin() && LoginManager.getInstance().isLoggedIn()) {
                    LoginManager.getInstance().logout(false);
                }

                // Returning true lets the framework apply newValue to the checkbox, so unlike the
                // switches above no setChecked call is needed here; the two checkboxes below work
                // the same way.
                return true;
            }
        });
        //set Preferenceitems to Category
        prefCatGlobal.addPreference(cb_deactivateLogin);

        //Set Preferenceitems Disabled/Enabled
        CheckBoxPreference cb_deactivateLogout = new CheckBoxPreference(getActivity());
        cb_deactivateLogout.setTitle(R.string.STR_SETTINGS_APPMODE_NO_LOGOUT);
        cb_deactivateLogout.setChecked(m_appModeSettings != null && m_appModeSettings.isDeactivateLogout());
        cb_deactivateLogout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // write value to settings
                m_appModeSettings.setDeactivateLogout((Boolean) newValue);

                saveAppModeSettings();

                return true;
            }
        });
        //set Preferenceitems to Category
        prefCatGlobal.addPreference(cb_deactivateLogout);

        //Set Preferenceitems Disabled/Enabled
        CheckBoxPreference cb_nfc = new CheckBoxPreference(getActivity());
        cb_nfc.setTitle("NFC immer aktiv");
        cb_nfc.setChecked(m_appModeSettings != null && m_appModeSettings.isNFCAlwaysEnabled());
        cb_nfc.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // write value to settings
                m_appModeSettings.setNfcAlwaysEnabled((Boolean) newValue);

                saveAppModeSettings();

                return true;
            }
        });
        //set Preferenceitems to Category
        prefCatGlobal.addPreference(cb_nfc);

        return screen;
    }

    /**
     * Lädt die TAPPs des Kunden und zeigt einen ListPicker an. Im Callback wird das von Kunden gewählte TAPP zurück gegeben
     *
     * @param valueCallback IValueCallback for SelectDialog
     */
    private void showTappSelectDialog(final IValueCallback<Tab> valueCallback) {
        // m_progressDialog also serves as a guard: while it is showing, further calls are ignored,
        // so a second tap cannot start another load. A null callback is ignored too, because the
        // result would have nowhere to go.
        if (valueCallback != null && (m_progressDialog == null || !m_progressDialog.isShowing())) {

            // Show progress dialog
            m_progressDialog = DialogManager.showProgressDialog(getActivity(), null, null);

            // The tab list is fetched and filtered off the main thread; onPostExecute then runs on
            // the main thread, where the dialogs can be dismissed and shown.
            new AsyncTask<Void, Void, ArrayList<Tab>>() {
                @Override
                protected ArrayList<Tab> doInBackground(Void... params) {
                    // Get TAPPs
                    ArrayList<Tab> tapps = TabManager.getINSTANCE().getTapps();
                    if (tapps != null && tapps.size() > 0) {
                        // Filter TAPPs by name, type and ID > 0
                        ArrayList<Tab> filteredTapps = new ArrayList<>();

                        for (Tab item : tapps) {
                            // A tab is kept only if it has a name other than "Albums", "Articles"
                            // or "Ticker" (in any case), a type other than 6 and a TAPP id above
                            // zero; the id rule matches the enable switch, which treats ids of 0
                            // or less as no TAPP.
                            if (item != null && item.getName() != null
                                    && !item.getName().equalsIgnoreCase("Albums") && !item.getName().equalsIgnoreCase("Articles") && !item.getName().equalsIgnoreCase("Ticker")
                                    && item.getType() != 6 && item.getTappID() > 0) {
                                filteredTapps.add(item);
                            }
                        }

                        return filteredTapps;
                    }

                    // Null stands for no tabs at all, while a non-empty source whose entries are
                    // all filtered out gives an empty list; onPostExecute treats both cases alike.
                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<Tab> tapps) {
                    // Dismiss progress dialog
                    m_progressDialog.dismiss();

                    // With nothing to choose from, no select dialog is shown and valueCallback is
                    // never called, so callers keep their previous state, e.g. the enable switch
                    // stays off.
                    if (tapps != null && tapps.size() > 0) {
                        // Show TAPP-Selection dialog
                        ArrayList<ChaynsSelectDialogListItem> items = new ArrayList<>();
                        // Fill ListItems
                        for (Tab item : tapps) {
                            if (item != null) {
                                ChaynsSelectDialogListItem listItem;
                                // Each entry is keyed by its TAPP id, labelled with the tab text
                                // and preselected when that id matches the one stored in the
                                // settings.
                                listItem = new ChaynsSelectDialogListItem(item.getIcon(), null, item.getTappID(), item.getText(), m_appModeSettings.getTappId() == item.getTappID());
                                items.add(listItem);
                            }
                        }

                        // The select dialog offers only a cancel button with the localized label,
                        // and its result comes back through the callback below.
                        ChaynsDialogManager.showSelectDialog(getActivity(), null, null, true, null,
                                Integer.MIN_VALUE, Integer.MIN_VALUE, null, getActivity().getString(R.string.cancel),
                                Integer.MIN_VALUE, Integer.MIN_VALUE, null, false, true, items,
                                0, 0, new IValueCallback<SelectDialogCallback>() {
                                    @Override
                                    public void callback(SelectDialogCallback value) {
                                        // Create result tab
                                        Tab selectedTab = null;
                                        // Check result
                                        if (value != null && value.getSelection() != null && value.getSelection().size() > 0) {
                                            selectedTab = new Tab();
                                            // Only the first selected entry is used; the returned
                                            // Tab is a new object that holds just the id (the item
                                            // key) and the text, so callers get no other field
                                            // such as the icon or the type.
                                            selectedTab.setTappID((Integer) value.getSelection().get(0).getKey());
                                            selectedTab.setText(value.getSelection().get(0).getValue());
                                        }

                                        // Callback
                                        valueCallback.callback(selectedTab);
                                    }
                                });
                    }
                }
            }.execute();
        }
    }
}
