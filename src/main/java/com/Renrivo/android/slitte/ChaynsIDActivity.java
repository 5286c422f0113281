/*
 * Full-screen host for a single web tab described by the launching intent, shown under a
 * transparent toolbar whose title is always the back label. onCreate builds the tab from intent
 * extras and finishes at once when none can be built. Otherwise it adds a web fragment with the
 * tab as its arguments and requests a login session. While resumed it listens on the bus and
 * closes when a tab is selected or the user logs out; on stop it logs how long the tab was shown.
 * Results for an internal close and for speech recognition are passed back into the web view.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.log.sdk.BaseBuilder;
import com.Renrivo.android.log.sdk.LogLevel;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.Renrivo.android.slitte.widgets.CustomToolbar;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ChaynsIDActivity extends BaseFragmentWebActivity {

    // -- public static constants ----------------------------------------------

    public static final String INTENT_EXTRA_TAPP = "INTENT_EXTRA_TAPP";
    /**
     * Optional icon applied to the tab, whether the tab came from the tab parcel or from an
     * external URL.
     */
    public static final String INTENT_EXTRA_ICON = "INTENT_EXTRA_ICON";

    // -- private fields -------------------------------------------------------

    private CustomToolbar tbChaynsID;
    private TextView chaynsLogo, tvMenuHeaderUserName;
    private ActionBarManager m_actionBarManager;

    /**
     * Subscriber for tab selection and logout, registered in onResume and unregistered in onPause.
     */
    private Object eventBusObject;
    /**
     * Tab from the latest handleIntent call, read in onStop for the usage log.
     */
    private Tab tab;

    // -- activity methods -----------------------------------------------------

    @Override
    protected void onCreate(final Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        setContentView(R.layout.activity_chaynsid);
        m_actionBarManager = new ActionBarManager(this, false, false);

        // create Tab from Intent
        Tab tabFromIntent = null;
        Bundle args = new Bundle();

        if (getIntent() != null) {
            // handleIntent also stores the tab in the field. A tab found here is marked to load
            // when first shown and parcelled into the fragment's arguments.
            tabFromIntent = handleIntent(getIntent());
            if (null != tabFromIntent) {
                tabFromIntent.setLoadOnFirstShow(true);
                args.putParcelable("TAB_ARGS_PARCEL", tabFromIntent);
            }
        }

        // fix weak input parameter
        if (tabFromIntent == null) {
            // Without a tab there is nothing to display, so the activity closes before any view or
            // fragment is set up.
            finish();
            return;
        }

        // find views
        tbChaynsID = (CustomToolbar) findViewById(R.id.tbChaynsID);
        TextView customToolbarTitle = (TextView) tbChaynsID.findViewById(R.id.tvToolbarTitle);
        // The toolbar shows the back label in its custom title view instead of a page title;
        // setTitle below keeps it that way.
        tbChaynsID.setCustomTitle(customToolbarTitle);
        tbChaynsID.setTitle(getResources().getString(R.string.STR_BACK));
        chaynsLogo = (TextView) tbChaynsID.findViewById(R.id.itvChaynsIDKeyLoggedIn);
        chaynsLogo.setTextColor(ColorManager.getINSTANCE().getChaynsIDText());
        tvMenuHeaderUserName = (TextView) tbChaynsID.findViewById(R.id.tvMenuHeaderUserName);
        tvMenuHeaderUserName.setTextColor(ColorManager.getINSTANCE().getChaynsIDText());

        setSupportActionBar(tbChaynsID);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // create webview
        m_urlFragment = (NewURLFragment) NewURLFragment.instantiate(SlitteApp.getAppContext(), NewURLFragment.class.getName(), args);
        // The fragment is stored in m_urlFragment, so the base class's NFC, back and upload
        // handling act on it.
        getSupportFragmentManager().beginTransaction().add(R.id.llFragmentContainer, m_urlFragment).commit();

        // m_waitCursor is inherited; its spinner is tinted with the color manager's wait cursor
        // color.
        m_waitCursor = (ProgressBar) findViewById(R.id.pbSlitteActivity);
        m_waitCursor.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);

        // get session for chaynsID
        LoginManager.getInstance().getSession(this, _savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.hockeyapp_text_black));
        }
        // A transparent background lets the layout behind the toolbar show through.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fully_transparent)));

        // create event bus object
        eventBusObject = new Object() {

            // Selecting a tab closes this screen; the finish is posted to the UI thread because
            // bus events can arrive on other threads.
            @Subscribe
            public void onSelectTapEvent(OnSelectTapEvent _event) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        ChaynsIDActivity.this.finish();
                    }
                });
            }

            @Subscribe
            public void onLoggedOutEvent(final OnLoggedOutEvent _event) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ChaynsIDActivity.this.finish();
                    }
                });
            }

        };

        // A tap anywhere on the toolbar closes the activity, like the home button.
        tbChaynsID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _item) {
        switch (_item.getItemId()) {
            // Home finishes directly, skipping the base class's web-history back handling.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(_item);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Ignores the requested title and always shows the back label.
        tbChaynsID.setTitle(getResources().getString(R.string.STR_BACK));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.enter();
        super.onNewIntent(intent);
        // After the base class checks the intent for NFC actions, it only replaces the stored tab
        // and may set the title; the fragment already shown is not reloaded.
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getInstance().register(eventBusObject);
        m_actionBarManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(eventBusObject);
        m_actionBarManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Worked example: if the current tapp was marked selected at 10,000 ms and the activity
        // stops at 25,000 ms, 15,000 ms is logged with the tapp ID. An ID of 0 skips the log, but
        // the timestamp is still reset to now.
        if (tab != null) {

            int tappId = tab.getTappID();

            if (tappId != 0) {
                long diff = System.currentTimeMillis() - TabManager.getINSTANCE().getCurrentTappSelected();

                LoggingManager.getINSTANCE().log(
                        new BaseBuilder<>(String.class,
                                LogLevel.INFORMATION,
                                diff,
                                tappId));
            }

            TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
        }

        // Repeats the unregister from onPause; any exception it raises is only printed.
        try {
            EventBus.getInstance().unregister(eventBusObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        Logger.enter();

        super.onActivityResult(requestCode, resultCode, intent);

        // The closed internal view returns its result as a string extra, which is passed to the
        // web view; a null intent skips the callback.
        if (requestCode == ChaynsUIActionFactory.INTERNAL_URL_CLOSE_RESULT) {

            if (intent != null) {
                String result = intent.getExtras().getString("BUNDLE_RESULT_OBJECT");
                if (m_urlFragment != null && m_urlFragment.getWebView() != null) {
                    m_urlFragment.getWebView().closeInternalFired(result);
                }
            }
        }

        // For request code 684, the recognizer's result list goes to the web view; a cancelled or
        // failed request calls the callback with null, so the page still gets an answer.
        if (requestCode == 684) {
            if (resultCode == RESULT_OK && intent != null) {
                ArrayList<String> result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (m_urlFragment != null && m_urlFragment.getWebView() != null) {
                    m_urlFragment.getWebView().fireSpeechToTextCallback(result);
                }
            } else {
                if (m_urlFragment != null && m_urlFragment.getWebView() != null) {
                    m_urlFragment.getWebView().fireSpeechToTextCallback(null);
                }
            }
        }
    }

    private Tab handleIntent(Intent intent) {
        Logger.enter();
        Tab tab = null;

        // The tab parcel is read first; an external URL extra below replaces it with a new tab
        // holding only that URL.
        if (intent.hasExtra(INTENT_EXTRA_TAPP)) {

            tab = (Tab) intent.getParcelableExtra(INTENT_EXTRA_TAPP);
        }

        // set title
        if (intent.hasExtra("INTENT_EXTRA_TITLE")
                && getSupportActionBar() != null) {
            // The title is set only if a support action bar exists at the time of the call.
            getSupportActionBar().setTitle(intent.getStringExtra("INTENT_EXTRA_TITLE"));
        }

        // create Tapp from external reference
        if (intent.hasExtra("INTENT_EXTRA_URL_EXTERN")) {
            tab = new Tab();
            tab.setUrl(intent.getStringExtra("INTENT_EXTRA_URL_EXTERN"));
        }

        if (tab != null && intent.hasExtra(INTENT_EXTRA_ICON)) {
            tab.setIcon((intent.getStringExtra(INTENT_EXTRA_ICON)));
        }

        // The field is overwritten even with null, so a later intent without tab extras clears the
        // tab that onStop logs.
        this.tab = tab;
        return tab;
    }

    public void recalculateViews() {
        // not used in ChaynsIDActivity
    }
}
