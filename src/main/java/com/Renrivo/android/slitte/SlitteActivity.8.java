/*
 * Main screen that routes bottom-bar tab changes, back presses, check-in prompts and event-bus
 * notifications for the app. Bottom navigation items keep the tapp ID as a decimal string in their
 * condensed title: addTabToBottomTabView writes it and setSelectedTabItem reads it back to choose
 * the checked item. Back presses are tried in a fixed order: the site overlay's web history, the
 * right drawer, the navigation manager, the lastTapps history, and finally a double-press exit.
 * Methods marked @Subscribe run when matching bus events are posted, and UI work from them is
 * pushed to the main thread. Tab-change and tapp-select events that arrive while paused are held
 * in m_tappsChanged and m_outStandingTappSelectEvent and handled in onPostResume.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.helpers.BottomNavigationViewHelper;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Style;
import java.net.URL;
import java.util.ArrayList;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    // region Fields

    public DrawerLayout m_DrawerLayout;
    /**
     * Set by the first back press in exit() and cleared by a runnable 500 ms later; a second press
     * while it is true sends the task to the background.
     */
    private boolean m_bHasClickedBack = false;
    /**
     * Created lazily once and reused, so the second press in exit() cancels the same toast the
     * first press showed.
     */
    private Toast m_toast = null;
    /**
     * Used for delayed runnables in exit(), onPostResume and onSlitteDataDownloadComplete without
     * a null check, so it must be assigned before any of those run.
     */
    private Handler m_handler = null;
    /**
     * showCheckinDialog only offers the check-in prompt while this is User.
     */
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;

    /**
     * Gets the first chance to consume a back press that the overlay and drawer did not handle.
     */
    private BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();

    /**
     * When non-null it is replayed through onSelectTabEvent on every onPostResume.
     */
    private OnSelectTapEvent m_outStandingTappSelectEvent;
    private boolean m_activityPaused;
    /**
     * Set instead of running the update when a tabs-changed event arrives while paused;
     * onPostResume consumes and resets it.
     */
    private boolean m_tappsChanged;

    private NLevelAdapter nListViewAdapter = null;
    /**
     * Stack of previously selected tapp IDs; onBackPressed pops the last entry and selects it. It
     * is read without a null check.
     */
    private ArrayList<Integer> lastTapps;
    private RelativeLayout rlChaynsContent;
    private View vChaynsSite;
    private ChaynsLocationWebView webviewChaynsSite;
    /**
     * Played on vChaynsSite when a back press closes the overlay after its web history is used up.
     */
    private Animation chaynsSiteViewOutAnimation;

    private BottomNavigationView bottomNavigationView;
    /**
     * Kept in a field because the runnables posted in setSelectedTabItem read it after the method
     * returns.
     */
    private MenuItem currentItem;
    /**
     * A tab with this ID is never written into the bar, and passing it to setSelectedTabItem
     * checks the first item with a numeric condensed title.
     */
    private int defaultGroupId;
    /**
     * When back navigation pops this ID from lastTapps, vChaynsSite is made visible again.
     */
    private int firstTappId;

    /**
     * Set to true just before the location-permission reason dialog for check-in is shown.
     */
    private boolean m_permissionLocationDialogShowing;
    // endregion

    private void addTabToBottomTabView(Tab tab) {
        // A null tab, null layout options or an EXCLUSIVE view mode leaves the bar untouched.
        if (tab == null || tab.getLayoutOptions() == null || tab.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE) {
            return;//Skip exclusive views or empty views
        }

        MenuItem selectedItem = null;
        //test if this is already set on the bottomNavigationView
        for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
            if (bottomNavigationView.getMenu().getItem(i) != null && bottomNavigationView.getMenu().getItem(i).getTitleCondensed() != null) {
                try {
                    if (Integer.parseInt(bottomNavigationView.getMenu().getItem(i).getTitleCondensed().toString()) == tab.getTappID()) {
                        selectedItem = bottomNavigationView.getMenu().getItem(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (selectedItem != null) {
            // Making the group checkable again undoes the uncheckable state setSelectedTabItem may
            // have set; exclusive mode keeps only one item checked.
            bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
            selectedItem.setChecked(true);
            return;//return here if we have already added the tab
        }

        if (tab.getTappID() != defaultGroupId) {
            //now add or replace  the current item
            if ((bottomNavigationView.getMenu().size() - 1) > -1) {
                MenuItem item = bottomNavigationView.getMenu().getItem((bottomNavigationView.getMenu().size() - 1));//load the last item
                Bitmap decodedImage = iconAsBitmap(tab.getIcon());

                item.setIcon(new BitmapDrawable(getResources(), decodedImage));
                item.setTitle(tab.getText());
                if (tab.getSubTapp() != null) {
                    // With a sub-tapp its ID is stored, so a later call with the same tab does not
                    // match in the scan above and rewrites the last slot again.
                    item.setTitleCondensed(String.valueOf(tab.getSubTapp().getTappID()));// use condensed title to store the tapId
                } else {
                    item.setTitleCondensed(String.valueOf(tab.getTappID()));// use condensed title to store the tapId
                }
                bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                item.setChecked(true);
            }

            // Reaches into the view tree: the first child of the bar is the menu view, and its
            // child at index size - 1 is the item view for the slot just rewritten, so both
            // indexes must stay in step.
            BottomNavigationMenuView itemView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);//first child = container
            BottomNavigationItemView childAt = (BottomNavigationItemView) itemView.getChildAt((bottomNavigationView.getMenu().size() - 1));//get the last child
            if (childAt != null) {
                // The badge is shown only for non-empty suffix text; it is found by R.id.rlBadge
                // and inflated only when absent, so repeated calls update one badge instead of
                // stacking new ones.
                if (tab.getSuffix() != null && tab.getSuffix().getText() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue())) {
                    View badge = childAt.findViewById(R.id.rlBadge);
                    if (badge == null) {
                        badge = LayoutInflater.from(this).inflate(R.layout.badge_layout, childAt, false);
                        childAt.addView(badge);
                    }
                    TextView tvBadge = (TextView) badge.findViewById(R.id.badge);
                    tvBadge.setText(tab.getSuffix().getText().getValue());
                    tvBadge.setVisibility(View.VISIBLE);
                } else {//remove badge
                    childAt.removeView(childAt.findViewById(R.id.rlBadge));
                }
            }
            // Applied after each slot change to the whole bar.
            BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
        }
    }

    /**
     * Despite its name the argument is compared against tapp IDs stored in condensed titles, not
     * against a menu position.
     */
    private void setSelectedTabItem(int selectedItemPosition) {
        currentItem = null;
        for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
            if (bottomNavigationView.getMenu().getItem(i) != null && bottomNavigationView.getMenu().getItem(i).getTitleCondensed() != null) {
                try {
                    // parseInt runs before the default check, so with defaultGroupId 5 and items
                    // titled "12" and "30", passing 5 checks "12", while an item with a
                    // non-numeric title throws and is skipped.
                    if (Integer.parseInt(bottomNavigationView.getMenu().getItem(i).getTitleCondensed().toString()) == selectedItemPosition || selectedItemPosition == defaultGroupId) {
                        currentItem = bottomNavigationView.getMenu().getItem(i);
                        break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // UI changes go through runOnUiThread so the method may be called from a background
        // thread.
        if (currentItem != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                    currentItem.setChecked(true);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //workaround - to not select any tab we need to set all to be not checkable
                    bottomNavigationView.getMenu().setGroupCheckable(0, false, true);
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        Logger.enter();

        // if the chayns site is open within the slitte app we have to load the previous loaded url again
        if (vChaynsSite != null && rlChaynsContent != null && vChaynsSite.isShown()) {
            /**
             * if chayns sites has a webview history handle it here
             */
            if (webviewChaynsSite.canGoBack()) {
                // canGoBack ensures an entry exists at currentIndex - 1, so both lookups are in
                // range.
                WebBackForwardList historyList = webviewChaynsSite.copyBackForwardList();
                WebHistoryItem currentRecord = historyList.getItemAtIndex(historyList.getCurrentIndex());
                WebHistoryItem previousRecord = historyList.getItemAtIndex(historyList.getCurrentIndex() - 1);
                try {
                    // Both URLs are parsed before goBack, so a malformed URL throws into the catch
                    // and this back press does nothing at all.
                    URL urlCurrentItem = new URL(currentRecord.getUrl());
                    URL urlPreviousItem = new URL(previousRecord.getUrl());
                    final String hostCurrentItem = urlCurrentItem.getHost();
                    final String hostPreviousItem = urlPreviousItem.getHost();
                    // if the host of the previous URL is equal to the host of the current sub url
                    // only go back and do not refresh the page
                    webviewChaynsSite.goBack();
                    // Same host only goes back; a different host also schedules a reload one
                    // second later, and the runnable checks the web view field for null when it
                    // fires.
                    if (!hostCurrentItem.equals(hostPreviousItem)) {
                        // if the host of the previous URL is not equal to the host of the current sub url
                        // wait 1 second and refresh the current page
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (webviewChaynsSite != null) {
                                    webviewChaynsSite.reload();
                                }
                            }
                        }, 1000);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // With no web history left the overlay is closed, animated out, and the current
                // tapp is selected again so its content shows.
                closeExternalUrlInDrawer();
                vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
                onSelectTabEvent(new OnSelectTapEvent(TabManager.getINSTANCE().getCurrentTappId(), null, OnSelectTapEvent.TapEventType.TAPPID, false, false, true));
            }
            return;
        }

        // if nav drawer open (right side) close it and return
        if (m_DrawerLayout != null && m_DrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            // closeDrawers closes every open drawer, not only the right one checked above.
            runOnUI(new Runnable() {
                @Override
                public void run() {
                    SlitteActivity.getInstance().m_DrawerLayout.closeDrawers();
                }
            });

            return;
        }

        // if fragment could not handle back press - use own back press logic
        if (!m_navigationManager.onBackPressed()) {
            // go to last selected tapp if history exist - otherwise exit app
            if (lastTapps.size() > 0) {
                try {
                    // preset tapp next to select
                    Integer tappId = lastTapps.get(lastTapps.size() - 1);

                    // pop last tapp from history
                    lastTapps.remove(lastTapps.size() - 1);

                    // in case the next Tapp to go to is the first default one, show the chayns site again
                    if (tappId == firstTappId && vChaynsSite != null) {
                        vChaynsSite.setVisibility(View.VISIBLE);
                    }
                    // trigger tapp select
                    onSelectTabEvent(new OnSelectTapEvent(tappId, null, OnSelectTapEvent.TapEventType.TAPPID, false, false, true));
                } catch (Exception e) {
                    // ignore errors on page change
                }
            } else {
                // else try to exit
                exit();
            }
        }
    }

    /**
     * First press shows the toast and arms m_bHasClickedBack for 500 ms; a second press in that
     * window backgrounds the app. Presses at 0 ms and 300 ms background it, while presses at 0 ms
     * and 700 ms just show the toast twice.
     */
    private void exit() {
        Logger.enter();

        if (m_toast == null) {
            m_toast = Toast.makeText(this, R.string.exit_toast_text, Toast.LENGTH_SHORT);
        }

        if (m_bHasClickedBack) {
            m_toast.cancel();

            // Stops data transfers before the task is moved back; moveTaskToBack keeps the
            // activity alive rather than finishing it.
            EventBus.getInstance().post(new OnStopDataTransferEvent());

            moveTaskToBack(true);

            SlitteApp.setAppFromBackground(true);

            // A playing stream is stopped by sending the stop action to AudioStreamService through
            // startService.
            if (SlitteApp.isPlayStream()) {
                Intent i = new Intent(this, AudioStreamService.class);
                i.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                i.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
                startService(i);
            }
        } else {
            m_toast.show();
            m_bHasClickedBack = true;

            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.enter();

                    m_bHasClickedBack = false;
                }
            }, 500);
        }
    }

    @Subscribe
    public void onCheckedInEvent(OnCheckedInEvent _event) {

        // save time of last check in
        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP", System.currentTimeMillis());

        // The confirmation crouton is shown at once, before the server result is known.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.Renrivo.android.slitte.manager.NotificationManager.getInstace().showCrouton(SlitteActivity.this, SlitteApp.getAppContext().getString(R.string.checkin_succeed), Style.CONFIRM);
            }
        });
        // The network call runs off the UI thread; only status code 8 with a non-empty message
        // opens a dialog, and account data is reloaded whatever the result, including null.
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                SlitteDataConnector dataConnector = new SlitteDataConnector();
                final ResponseStatus result = dataConnector.checkInUser();


                if (result != null && result.getStatusCode() == 8 && result.getStatusMessage() != null && !TextUtils.isEmpty(result.getStatusMessage())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogManager.showOkDialog(SlitteActivity.this, result.getStatusMessage(), null, true);
                        }
                    });
                }
                AccountManager.getInstance().loadAccountData();
            }
        });
    }

    @Subscribe
    public void onShowNotification(final OnShowNotificationEvent _event) {
        Logger.enter();

        // Otto delivers on the posting thread, so the crouton is moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.Renrivo.android.slitte.manager.NotificationManager.getInstace().showCrouton(SlitteActivity.this, _event.getMessage());
            }
        });
    }

    private void usePush() {
        Logger.enter();

        if (Build.VERSION.SDK_INT < 8) {
            return;
        }
    }

    @Subscribe
    public void onSubTappChangedEvent(OnSubTappChanged _event) {
        // A sub-tapp change is handled as a full tabs change with the flag set to true.
        onTabsChangedEvent(new OnTabsChangedEvent(true));
    }

    @Subscribe
    public void onTabsChangedEvent(OnTabsChangedEvent _event) {
        Logger.enter();

        // defer the update until the activity is resumed
        if (m_activityPaused) {
            m_tappsChanged = true;
            return;
        }
        // execute the update in background
        new TabsChangedTask(this, _event).execute();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The pending select is replayed but not cleared here, so it fires again on each resume
        // while set.
        if (m_outStandingTappSelectEvent != null) {
            onSelectTabEvent(m_outStandingTappSelectEvent);
        }

        if (m_tappsChanged) {
            // The deferred tabs update runs 500 ms after resume and passes a null event.
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTabsChangedEvent(null);
                }
            }, 500);

            m_tappsChanged = false;
        }

        AppModeSettings settings = SlitteApp.getAppModeSettings();
        // App mode needs a positive tapp ID and the enabled flag; when the tab exists,
        // KioskTappActivity is started on every resume.
        if (settings.getTappId() > 0 && settings.isEnabled()) {

            Tab appModeTapp = TabManager.getINSTANCE().getTapp(settings.getTappId());

            if (appModeTapp != null) {
                Intent intent = new Intent(this, KioskTappActivity.class);
                // Both flags are reset on the Tab object held by TabManager before it is passed as
                // an extra.
                appModeTapp.setInjectHeader(false);
                appModeTapp.setUrlLoaded(false);
                intent.putExtra("INTENT_EXTRA_TAPP", appModeTapp);
                startActivity(intent);
            }
        }
    }

    @Subscribe
    public void onSlitteDataDownloadComplete(final OnUpdateCompleteEvent _event) {
        Logger.enter();

        // Audio button and footer are refreshed on the UI thread after every completed download.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkAudioButtonState();
                updateFooter();
            }
        });

        _event.getDataType().ordinal();

        // The check-in prompt is attempted 200 ms later, and only when the app is in the
        // foreground at that moment.
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SlitteApp.isActivityInForground()) {
                    showCheckinDialog();
                }
            }
        }, 200);

    }

    /**
     * Returns null when the adapter is missing, "0" when the current tapp is not found, otherwise
     * the tapp's name.
     */
    private String getCurrentTabName() {
        if (nListViewAdapter != null) {
            NLevelAdapter.TappChooseResult renderedTapp = nListViewAdapter.getTappByTappId(m_navigationManager.getCurrentTappId());
            Tab tapp = renderedTapp != null ? renderedTapp.getTapp() : null;
            return tapp != null ? tapp.getName() : "0";
        }

        return null;
    }

    private void showCheckinDialog() {
        // The default 0 puts the last show at the epoch, so the first run is always before the
        // boundary.
        long lastCheckinShowTimestamp = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", 0L);
        Time lastCheckinShowTime = new Time();
        lastCheckinShowTime.set(lastCheckinShowTimestamp);

        // The boundary is today at hour 6 with the current minute and second kept: at 14:25:10 it
        // is today 06:25:10, so a prompt shown yesterday at 20:00 allows a new one while one shown
        // today at 07:00 does not.
        Time realNow = new Time();
        realNow.set(System.currentTimeMillis());
        realNow.hour = 6;
        // renew at 6:00am in the morning each day
        realNow.normalize(true);

        // reset at 6:00 o'clock in the morning
        if (lastCheckinShowTime.before(realNow)) {
            // if user has to check in
            if (m_userMode == Globals.eUserModes.User && SettingsManager.getINSTANCE().getCheckInNotice() != null && !TextUtils.isEmpty(SettingsManager.getINSTANCE().getCheckInNotice())) {
                // The timestamp is stored only when visibility is reported true, so a false result
                // lets the next download re-check.
                checkPlacesCheckinVisibilty(new IValueCallback<Boolean>() {
                    @Override
                    public void callback(Boolean visible) {
                        if (visible) {
                            // remember last checkin dialog
                            Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", System.currentTimeMillis());
                            // The CheckIn button starts LoginManager.checkin with the activity's
                            // callback manager; the cancel button has no listener.
                            DialogManager.show(SlitteActivity.this, null, SettingsManager.getINSTANCE().getCheckInNotice(), "CheckIn", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LoginManager.getInstance().checkin(SlitteActivity.this, getCallbackManager());
                                }
                            }, SlitteApp.getAppContext().getString(R.string.cancel), null, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reports through the callback whether a check-in prompt applies; a null callback makes it a
     * no-op, and a disconnected API client or empty FB access token reports false at once.
     */
    private void checkPlacesCheckinVisibilty(final IValueCallback<Boolean> callback) {
        if (callback == null) {
            return;
        }
        if (!SlitteApp.isGoogleApiClientConnected()) {
            callback.callback(false);
            return;
        }

        //only if logged in with Facebook
        if (TextUtils.isEmpty(LoginManager.getInstance().getFBAccessToken())) {
            callback.callback(false);//we need to callback before leaving
            return;
        }

        // Uses the same daily boundary as showCheckinDialog, but compared with the last successful
        // check-in saved by onCheckedInEvent.
        long lastCheckinTimestamp = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP", 0L);
        Time lastCheckinTime = new Time();
        lastCheckinTime.set(lastCheckinTimestamp);

        Time realNow = new Time();
        realNow.set(System.currentTimeMillis());
        realNow.hour = 6;
        // renew at 6:00am in the morning each day
        realNow.normalize(true);

        //if the last checkin wasn't today
        if (lastCheckinTime.before(realNow)) {
            //check model for max distance setting
            double maxDistanceFromPlace = SettingsManager.getINSTANCE().getMaxCheckInDistance();
            // A missing or non-positive max distance disables the prompt.
            if (maxDistanceFromPlace <= 0) {
                // no max distance set
                callback.callback(false);
                return;
            }
            //place coords for calculating the distance
            final Location placeLocation = new Location("passive");
            placeLocation.setLatitude(SettingsManager.getINSTANCE().getLatitude());
            placeLocation.setLongitude(SettingsManager.getINSTANCE().getLongitude());
            // From API 23 on, without location permission, a reason dialog is shown unless the
            // user opted out; its preference defaults to true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {
                boolean checkInPermissionDialogVisible = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG", true);
                if (checkInPermissionDialogVisible) {
                    m_permissionLocationDialogShowing = true;
                    DialogManager.showPermissionReasonDialog(SlitteActivity.this, R.string.STR_PERMISSION_DIALOG_LOCATION_CHECKIN, new IValueCallback<Integer>() {
                        @Override
                        public void callback(Integer value) {
                            // 1 = request permission, -1 = never ask again
                            if (value == 1) {
                                PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                                    @Override
                                    public void callback(Boolean _value) {
                                        if (_value) {
                                            Location lastKnownLocation = GPSManager.getINSTANCE().getLastKnownLocation();
                                            if (lastKnownLocation == null) {
                                                Logger.i("Keine Location verfügbar");
                                                callback.callback(false);
                                                return;
                                            }
                                            // distanceTo returns meters, so with a max distance of
                                            // 100 a device 80 m from the place reports true.
                                            if (lastKnownLocation.distanceTo(placeLocation) <= SettingsManager.getINSTANCE().getMaxCheckInDistance()) {
                                                callback.callback(true);
                                            }
                                        } else {
                                            callback.callback(false);
                                        }
                                    }
                                });
                            } else if (value == -1) {
                                // Storing false means later checks skip the dialog entirely on
                                // this branch.
                                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG", false);
                            }
                        }
                    });
                }

            } else {
                Location lastKnownLocation = GPSManager.getINSTANCE().getLastKnownLocation();
                if (lastKnownLocation == null) {
                    Logger.i("Keine Location verfügbar");
                    callback.callback(false);
                    return;
                }

                // Same distance test as the permission path, used when permission is already held
                // or the API level is below 23.
                if (lastKnownLocation.distanceTo(placeLocation) <= SettingsManager.getINSTANCE().getMaxCheckInDistance()) {
                    callback.callback(true);
                    return;
                }
            }
        }

        // Reached when the last check-in is after the boundary or the device is too far, and also
        // straight after the permission-dialog branch, which has no return of its own.
        callback.callback(false);
    }

    private void versionCheck() {
        Logger.enter();

        // Runs off the UI thread and checks only when a network connection exists; the activity is
        // handed to ClientVersionChecker as its IClientVersionChecker.
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
                    ClientVersionChecker clientVersionChecker = new ClientVersionChecker(SlitteActivity.this);
                    clientVersionChecker.checkVersion(SlitteApp.getAppContext());
                }
            }
        });
    }
}
