/*
 * A developer-options settings screen built in code. onCreateView inflates a container layout with
 * a tinted progress bar and installs a hierarchy holding one category: a WebView-debugging
 * checkbox (only on KitKat or later, and only when the app allows it) and a crash-report checkbox.
 * onCreate must run first, because it creates the Facebook CallbackManager that onActivityResult
 * forwards to, and it asks LoginManager for the session. While resumed, the fragment is registered
 * on both event buses and marks the app as in the foreground. It also blanks the activity title,
 * and restores the first title it saw when destroyed.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.CallbackManager;

import java.util.concurrent.atomic.AtomicInteger;

public class SlitteAdvancedPreferenceFragment extends PreferenceFragment {

    private CustomPreference m_prefLogin = null;
    private CustomCheckBoxPreference m_prefPush = null;
    private CustomCheckBoxPreference m_cbpAppStartAudio = null;
    private int m_iBuildVersionClickCount = 0;
    private ResetClickCount m_resetTask = null;
    private Handler m_handler = null;
    private AtomicInteger m_aiCopyRightClickCount = null;

    private CallbackManager m_callbackManager = null;
    public CallbackManager getCallbackManager() {
        return m_callbackManager;
    }

    private ProgressBar m_progressBar = null;
    private Activity m_activity = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    	m_callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().getSession(this.getActivity(), savedInstanceState);
        m_aiCopyRightClickCount = new AtomicInteger(1);
        // Bound to the activity's main looper, so runnables posted through it run on the UI thread
        // from whatever thread posts them.
        m_handler = new Handler(getActivity().getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mainView = inflater.inflate(R.layout.activity_preference_pg, container, false);

        m_progressBar = (ProgressBar) mainView.findViewById(R.id.pbSlitteActivity);
        Drawable drawable = m_progressBar.getIndeterminateDrawable();
        // SRC_ATOP tints the spinner with the wait-cursor color while keeping the drawable's own
        // alpha shape.
        drawable.setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);
        m_activity = getActivity();
        // m_activity is set before the hierarchy is built, and each onCreateView installs a
        // freshly built screen.
        setPreferenceScreen(createPreferenceHierarchy());

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // PreferenceFragment binds its preferences into the ListView with id android.R.id.list, so
        // the custom layout must contain one; here only its divider is removed.
        ListView list = (ListView) getView().findViewById(android.R.id.list);
        list.setDivider(null);
    }

    @Override
    public void onPause() {
        Logger.enter();
        super.onPause();
        // The catch logs and continues, so the foreground flag below is still cleared even if
        // unregistering throws.
        try {
            EventBus.getInstance().unregister(this);
            EventBus.getNotificationInstance().unregister(this);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        SlitteApp.setIsActivityInForground(false);
    }

    /**
     * Activity title captured on the first resume; empty means it has not been captured yet.
     */
    private CharSequence oldTitle = "";

    @Override
    public void onResume() {
        Logger.enter();
        super.onResume();

        EventBus.getInstance().register(this);
        EventBus.getNotificationInstance().register(this);
        SlitteApp.setIsActivityInForground(true);

        // Captured only while empty, so later resumes, which would see the blanked title "", do
        // not overwrite the saved one.
        if (TextUtils.isEmpty(oldTitle)) {
            oldTitle = getActivity().getTitle();
        }
        getActivity().setTitle("");
    }

    @Override
    public void onStart()
    {
        Logger.enter();
        super.onStart();
    }

    @Override
    public void onDestroy() {
        Logger.enter();
        super.onDestroy();

        getActivity().setTitle(oldTitle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.enter();

        // Every result goes to the CallbackManager without calling super; this needs onCreate to
        // have created it.
        m_callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.enter();
        super.onSaveInstanceState(outState);
    }

    private PreferenceScreen createPreferenceHierarchy() {
        Logger.enter();
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());


        // Built with firstCat true, so the header gets the left/right margin as its top margin,
        // keeps its summary and gets no spacer margin.
        CustomPreferenceCategory devCategory = new CustomPreferenceCategory(getActivity(),false,false,true);
        devCategory.setTitle(getString(R.string.STR_SETTINGS_DEVLOPER_OPTIONS));
        root.addPreference(devCategory);

        // WebView.setWebContentsDebuggingEnabled exists only from API 19, hence the KITKAT check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(SlitteApp.canWebViewDebugging()) {
                CustomCheckBoxPreference prefWebviewDebugging = new CustomCheckBoxPreference(getActivity());
                prefWebviewDebugging.setTitle(SlitteApp.getAppContext().getString(R.string.webview_debugging));
                prefWebviewDebugging.setKey("PREF_WEBVIEW_DEBUGGING");
                devCategory.addPreference(prefWebviewDebugging);

                prefWebviewDebugging.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The checkbox's checked state is applied process-wide to all WebViews in
                        // the app; returning false lets normal click handling continue.
                        WebView.setWebContentsDebuggingEnabled(((CustomCheckBoxPreference) preference).isChecked());
                        return false;
                    }
                });

            }
        }

        CustomCheckBoxPreference crashreport = new CustomCheckBoxPreference(getActivity(), false, false, true);
        crashreport.setTitle(SlitteApp.getAppContext().getString(R.string.title_enable_sending_crashlogs));
        crashreport.setSummary(SlitteApp.getAppContext().getString(R.string.summery_enable_sending_crashlogs));
        // The value is stored under this key in the preference manager's shared preferences, with
        // false used until the user changes it.
        crashreport.setKey("PREF_ENABLE_SENDING_CRASHREPORTS");
        crashreport.setDefaultValue(false);
        crashreport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                return false;
            }
        });
        devCategory.addPreference(crashreport);

        return root;
    }

    /**
     * Sets the build-version click counter back to zero; as an inner class it writes the enclosing
     * fragment's field directly.
     */
    private class ResetClickCount implements Runnable {
        @Override
        public void run() {
            Logger.enter();
            m_iBuildVersionClickCount = 0;
        }
    }

    public enum Pref {
        UserLogout,
        DBReset,
        PlaceIdChanged
    }
}
