/*
 * Holds the main menu activity's background work and web page handling. SelectTabTask turns an
 * OnSelectTapEvent into a tapp on a worker thread and records timing and history in TabManager.
 * Login, exclusive and sub tapps are handled directly; a normal tapp is returned so onPostExecute
 * can select it through the navigation manager. StopAppTask and WentToBackgroundTask scan the
 * running processes to see whether this package is still in the foreground before they stop audio
 * or flag a reload. MyWebViewClient routes tel, mailto and selectTapp links and counts finished
 * page loads per site. The tasks reach the activity's fields through the static getInstance from
 * both the worker and main threads.
 */
package com.Renrivo.android.slitte;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.log.sdk.BaseBuilder;
import com.Renrivo.android.log.sdk.LogLevel;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The main activity to show the menu and tapps.
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener
{

    /**
     * Public so that the tasks can close the drawers; they always do so through runOnUI, never
     * from the worker thread.
     */
    public DrawerLayout m_DrawerLayout;

    /**
     * onPostExecute posts the final selection step to this handler, so it must be set before any
     * SelectTabTask finishes.
     */
    private Handler m_handler = null;
    /**
     * The navigation manager is a shared singleton, so every selection made here also changes its
     * global state.
     */
    private BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
    private NLevelAdapter nListViewAdapter = null;

    /**
     * When this is true, onPostExecute parks the event in m_outStandingTappSelectEvent instead of
     * selecting the tapp.
     */
    private boolean m_activityPaused;

    /**
     * Holds only one event, so a second selection made while paused replaces the first one.
     */
    private OnSelectTapEvent m_outStandingTappSelectEvent;

    /**
     * Receives the ID that was current before each selection, unless the event comes from history.
     * It can contain 0 when no tapp was current yet.
     */
    private ArrayList<Integer> lastTapps;

    private RelativeLayout rlChaynsContent;
    private ImageView centerIcon;
    private ProgressBar pbChaynsWebview;
    private View vChaynsSite;
    private SwipeRefreshLayout mySwipeRefreshLayout;

    /**
     * After a selection the site view is hidden after 250 ms, unless the selected tapp has this
     * ID.
     */
    private int firstTappId;
    /**
     * Used as the preference key under which onPageFinished counts completed page loads.
     */
    private String siteId;
    private boolean login;

    /**
     * Static class to load the selected tapp in background.
     * If the activity is paused, the _event is kept as outstanding event.
     */
    private static class SelectTabTask extends AsyncTask<Void, Void, NLevelAdapter.TappChooseResult> {

        // Weak references will still allow the Activity to be garbage-collected
        private WeakReference<SlitteActivity> activityReference;
        /**
         * The event is kept for onPostExecute, which reads its menu-close flag, params and UI
         * flag, or stores it while the activity is paused.
         */
        OnSelectTapEvent _event;

        // only retain a weak reference to the activity
        SelectTabTask(SlitteActivity activity, OnSelectTapEvent event)
        {
            activityReference = new WeakReference<>(activity);
            this._event = event;

        }

        @Override
        protected NLevelAdapter.TappChooseResult doInBackground(Void... params) {
            // An event without a type resolves to nothing, so null is returned and onPostExecute
            // does nothing.
            if (_event != null && _event.getType() != null) {
                NLevelAdapter.TappChooseResult tappChooseResult;

                // Sub tapps are checked before any lookup, so the adapter searches run on an
                // updated set.
                TabManager.getINSTANCE().checkSubTapps();
                switch (_event.getType()) {
                    // UNKNOWN tries the tapp ID, then the internal name, then the show name, then
                    // the position, and stops at the first hit. The position lookup here is always
                    // limited to normal tapps.
                    case UNKNOWN:
                        tappChooseResult = SlitteActivity.getInstance().nListViewAdapter.getTappByTappId(_event.getTappID());
                        if (tappChooseResult == null) {
                            tappChooseResult = SlitteActivity.getInstance().nListViewAdapter.getTappByName(_event.getName());
                        }
                        if (tappChooseResult == null) {
                            tappChooseResult = SlitteActivity.getInstance().nListViewAdapter.getTappByShowName(_event.getText());
                        }
                        if (tappChooseResult == null) {
                            tappChooseResult = SlitteActivity.getInstance().nListViewAdapter.getTappByPosition(_event.getPosition(), true);
                        }
                        break;
                    case NAME:
                        tappChooseResult = SlitteActivity.getInstance().nListViewAdapter.getTappByName(_event.getName());
                        break;
                    case TEXT:
                        tappChooseResult = SlitteActivity.getInstance().nListViewAdapter.getTappByShowName(_event.getText());
                        break;
                    case TAPPID:
                        tappChooseResult = SlitteActivity.getInstance().nListViewAdapter.getTappByTappId(_event.getTappID());
                        break;
                    case POSITION:
                        tappChooseResult = SlitteActivity.getInstance().nListViewAdapter.getTappByPosition(_event.getPosition(), _event.isOnlyNormalTapp());
                        break;
                    case FIRSTTAPP:
                        // FIRSTTAPP is the only branch that tolerates a missing adapter; the
                        // others would throw if nListViewAdapter were null.
                        tappChooseResult = SlitteActivity.getInstance().nListViewAdapter != null ? SlitteActivity.getInstance().nListViewAdapter.getFirstTapp(_event.getTappID()) : null;
                        break;
                    default:
                        tappChooseResult = null;
                        break;
                }
                System.out.println("TappId: " + _event.getTappID());

                // If nothing matched and the event allows a default, the first tapp of the general
                // group is used. Its sub tapp is marked current and selected. If the group yields
                // no tapp, the wrapper holds null and the next check returns null.
                if (tappChooseResult == null && !_event.isNoDefaultSelect()) {
                    tappChooseResult = new NLevelAdapter.TappChooseResult(TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid)));
                    if (tappChooseResult.getTapp() != null && tappChooseResult.getTapp().getSubTapp() != null) {
                        TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                        TabManager.getINSTANCE().setCurrentTappId(tappChooseResult.getTapp().getSubTapp().getTappID());
                        tappChooseResult.getTapp().getSubTapp().setSelected(true);
                    }
                }

                if (tappChooseResult == null || tappChooseResult.getTapp() == null)
                    return null;

                if (tappChooseResult != null) {
                    if (!TextUtils.isEmpty(_event.getParams())) {
                        SlitteApp.removeTappURLParam(tappChooseResult.getTapp().getTappID());
                        SlitteApp.addTappURLParam(tappChooseResult.getTapp().getTappID(), _event.getParams());
                    }
                    // The previous ID is read before it is overwritten, so the logged time is how
                    // long that tapp was current. For example, selected at 10000 ms and replaced
                    // at 13500 ms logs 3500 with the old ID; 0 means none was current and nothing
                    // is logged.
                    int lastTappID = TabManager.getINSTANCE().getCurrentTappId();
                    if (tappChooseResult.getTapp() != null) {
                        if (lastTappID != 0) {
                            long time = System.currentTimeMillis() - TabManager.getINSTANCE().getCurrentTappSelected();
                            LoggingManager.getINSTANCE().log(new BaseBuilder<>(String.class, LogLevel.INFORMATION, time, lastTappID));
                        }
                        if (!_event.isSelectFromHistory()) {
                            SlitteActivity.getInstance().lastTapps.add(lastTappID);
                        }

                        // The tapp's own ID is stored first and then replaced by its sub tapp's ID
                        // when one exists, so the sub tapp ends up as the current one.
                        TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                        TabManager.getINSTANCE().setCurrentTappId(tappChooseResult.getTapp().getTappID());
                        if (tappChooseResult.getTapp().getSubTapp() != null) {
                            TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                            TabManager.getINSTANCE().setCurrentTappId(tappChooseResult.getTapp().getSubTapp().getTappID());
                            tappChooseResult.getTapp().getSubTapp().setSelected(true);
                        }
                    }
                    // A tapp with ID -500 and non-null text starts the login instead of being
                    // shown. It is still returned, but onPostExecute checks the same ID and stops
                    // before selecting.
                    if (tappChooseResult.getTapp() != null && tappChooseResult.getTapp().getText() != null && tappChooseResult.getTapp().getTappID() == -500) {
                        LoginManager.getInstance().login(SlitteActivity.getInstance(), false);
                        return tappChooseResult;
                    }
                    // Exclusive tapps are opened here and the drawers are closed on the UI thread.
                    // Null is then returned, so onPostExecute selects nothing.
                    if (tappChooseResult.getTapp().getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE) {
                        SlitteActivity.getInstance().m_navigationManager.startExclusiveView(SlitteActivity.getInstance(), tappChooseResult.getTapp());
                        SlitteActivity.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                SlitteActivity.getInstance().m_DrawerLayout.closeDrawers();
                            }
                        });
                    } else {
                        // A SubTapp posts an event that selects its first parent by ID, then opens
                        // WebActivity with the sub tapp as an extra. The current ID is set to the
                        // sub tapp only after the activity starts, and this path also returns
                        // null.
                        if (tappChooseResult.getTapp() instanceof SubTapp) {
                            final SubTapp subTapp = (SubTapp) tappChooseResult.getTapp();
                            EventBus.getInstance().post(new OnSelectTapEvent(subTapp.getParentTappID().get(0), null, OnSelectTapEvent.TapEventType.TAPPID, false));
                            final Intent intent = new Intent(SlitteApp.getAppContext(), WebActivity.class);
                            intent.putExtra("INTENT_EXTRA_TAPP", subTapp);
                            SlitteActivity.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    SlitteActivity.getInstance().startActivity(intent);
                                    TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                                    TabManager.getINSTANCE().setCurrentTappId(subTapp.getTappID());
                                }
                            });
                        } else {
                            // Only normal tapps reach onPostExecute for selection through the
                            // navigation manager.
                            return tappChooseResult;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final NLevelAdapter.TappChooseResult result) {
            // A null result means the tapp was already handled in doInBackground or could not be
            // found.
            if (result != null) {
                if (_event != null && _event.isMenuForceClose()) {
                    SlitteActivity.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            SlitteActivity.getInstance().m_DrawerLayout.closeDrawers();
                        }
                    });
                }
                // Login tapps stop here, after the optional drawer close, so they are never passed
                // to the navigation manager.
                if (result.getTapp().getTappID() == -500)
                    return;
                // The work runs through m_handler after 1 ms. Inside it, a new Handler bound to
                // that thread's looper hides the site view 250 ms later, unless the selected tapp
                // is firstTappId.
                SlitteActivity.getInstance().m_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (SlitteActivity.getInstance().vChaynsSite != null
                                        && SlitteActivity.getInstance().rlChaynsContent != null
                                        && result.getTapp().getTappID() != SlitteActivity.getInstance().firstTappId) {
                                    SlitteActivity.getInstance().vChaynsSite.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, 250);
                        // Storing the event rather than the result means it can be resolved again
                        // from scratch when the activity resumes.
                        if (SlitteActivity.getInstance().m_activityPaused) {
                            SlitteActivity.getInstance().m_outStandingTappSelectEvent = _event;
                        } else {
                            // The navigation manager is updated first and TabManager second, with
                            // the params and UI flag taken from the original event.
                            SlitteActivity.getInstance().m_navigationManager.selectTapp(result.getTapp(), _event.getParams(), _event.isUiChoosen());
                            TabManager.getINSTANCE().selectTapp(result.getTapp());
                        }
                    }
                }, 1);
            }
        }
    }

    /**
     * Static class that stops the audio stream in background, unless the app is in foreground.
     */
    private static class StopAppTask extends AsyncTask<Void, Void, Void>
    {
        private WeakReference<SlitteActivity> activityReference;

        // only retain a weak reference to the activity
        StopAppTask(SlitteActivity context)
        {
            this.activityReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.enter();
            // The intent asks AudioStreamService to stop its stream; it is only sent when
            // background playback is not allowed.
            Intent i = new Intent(SlitteApp.getAppContext(), AudioStreamService.class);
            i.setAction("com.Renrivo.android.slitte.STOP_STREAM");
            final ActivityManager activityManager = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                // With no process list, the stream is stopped only if background play is off and a
                // stream is playing. AppStartAudioService is always stopped.
                if (procInfos == null) {
                    if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false) && SlitteApp.isPlayStream()) {
                        try {
                            SlitteApp.getAppContext().startService(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    SlitteApp.getAppContext().stopService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
                    return null;
                }
                final String myPackage = SlitteApp.getAppContext().getPackageName();
                // If this package's process is in the foreground, nothing is stopped and audio
                // keeps playing.
                for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                    if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && procInfo.processName.equals(myPackage)) {
                        return null;
                    }
                }
            }
            // Unlike the null-list branch, this stop does not check isPlayStream; it depends only
            // on the background-play preference.
            if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false)) {
                try {
                    SlitteApp.getAppContext().startService(i);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // AppStartAudioService is stopped whenever the app is not found in the foreground.
            SlitteApp.getAppContext().stopService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
            return null;
        }
    }

    /**
     * Static class that marks the app for reload when it is no longer in foreground.
     */
    private static class WentToBackgroundTask extends AsyncTask<Void, Void, Void>
    {
        private WeakReference<SlitteActivity> activityReference;

        // only retain a weak reference to the activity
        WentToBackgroundTask(SlitteActivity context)
        {
            this.activityReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.enter();
            // The same foreground test as StopAppTask is used, but here it only decides whether
            // reload flags are set.
            final ActivityManager activityManager = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                // A missing process list is logged and leaves all flags unchanged.
                if (procInfos == null) {
                    Logger.e("App Killed");
                    return null;
                }
                final String myPackage = SlitteApp.getAppContext().getPackageName();
                for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                    if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && procInfo.processName.equals(myPackage)) {
                        Logger.e("App in Foreground");
                        return null;
                    }
                }
            }
            // These three flags are set only when the package was not found in the foreground;
            // they take effect the next time the app returns.
            SlitteApp.setReloadOnForground(true);
            SlitteApp.setShowRateDialog(true);
            SlitteApp.setIsSplashscreenGetSlitteData(false);
            return null;
        }
    }

    /**
     * An inner class, so it reads the activity's progress bar, icon, refresh layout and siteId
     * directly.
     */
    private class MyWebViewClient extends WebViewClient {
        /**
         * Set by every URL override and cleared at page start. onPageFinished counts a load only
         * if no override happened after it started.
         */
        boolean isRedirected;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            isRedirected = true;
            // Opens the dialer with the number filled in, and the web view does not load the URL.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            } else if (url.startsWith("mailto:")) {
                // Comma-separated To and Cc lists become string arrays, and a missing subject or
                // body becomes an empty string, so the mail app always gets non-null extras.
                MailTo mailTo = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL , mailTo.getTo() == null ? new String[0] : mailTo.getTo().split(","));
                i.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? new String[0] : mailTo.getCc().split(","));
                i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject() == null ? "" : mailTo.getSubject());
                i.putExtra(Intent.EXTRA_TEXT   , mailTo.getBody()== null ? "" : mailTo.getBody());
                view.getContext().startActivity(i);

                return true;
            } else if (url.startsWith("chayns-60021-08989")) {
                Uri uri = Uri.parse(url);
                String authority = uri.getAuthority();
                if (authority != null && authority.equalsIgnoreCase("selectTapp")) {
                    String params = null;
                    if (uri.getQueryParameter("query") != null) {
                        params = uri.getQueryParameter("query");
                    }
                    if (uri.getQueryParameter("InternalName") != null) {
                        String name = uri.getQueryParameter("InternalName");
                        onSelectTabEvent(new OnSelectTapEvent(name, params, OnSelectTapEvent.TapEventType.NAME));
                    } else if (uri.getQueryParameter("ShowName") != null) {
                        String text = uri.getQueryParameter("ShowName");
                        onSelectTabEvent(new OnSelectTapEvent(text, params, OnSelectTapEvent.TapEventType.TEXT));
                    } else if (uri.getQueryParameter("TappID") != null) {
                        String tappIdString = uri.getQueryParameter("TappID");
                        // An unparsable or non-positive TappID is ignored; for example, TappID=abc
                        // stays -1 and selects nothing.
                        int tappId = -1;
                        try {
                            tappId = Integer.parseInt(tappIdString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (tappId > 0)
                            onSelectTabEvent(new OnSelectTapEvent(tappId, params, OnSelectTapEvent.TapEventType.TAPPID, false));
                    } else if (uri.getQueryParameter("Position") != null) {
                        String position = uri.getQueryParameter("Position");
                        onSelectTabEvent(new OnSelectTapEvent(position, params, OnSelectTapEvent.TapEventType.POSITION));
                    }
                }
                return true;
            }
            // Any other scheme is swallowed without action, while http and https return false and
            // load in the web view.
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                return true;
            return false;
        }

        @Override
        public void onPageStarted (WebView view, String url, Bitmap icon) {
            isRedirected = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // The cookie value is read and discarded.
            CookieManager.getInstance().getCookie("https://chayns.net");

            // The first finish after a load without an override hides the progress views and
            // raises the per-site counter, for example from 4 to 5. Setting the flag again keeps a
            // second finish event from counting until onPageStarted clears it.
            if (!isRedirected) {
                pbChaynsWebview.setVisibility(View.GONE);
                centerIcon.setVisibility(View.GONE);
                isRedirected = true;
                int count = Preferences.getPreference(SlitteApp.getAppContext(), siteId, 0);
                count++;
                Preferences.setPreference(SlitteApp.getAppContext(), siteId, count);
            }
            // The refresh spinner is stopped on every finish, even for redirected loads.
            mySwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // certificates with errors are never accepted, whatever name they are issued to
            handler.cancel();
        }

    }

    /**
     * Preferences carries 0 and Push carries 1. getValue returns these stored numbers rather than
     * the ordinal, so reordering the constants does not change them.
     */
    public enum ACTIVITIES
    {
        Preferences(0),
        Push(1);

        private int value;

        /**
         * Construct with value.
         * @param value a Value
         */
        ACTIVITIES(int value)
        {
            this.value = value;
        }

        /**
         * Get the enum value.
         * @return the value of this enum
         */
        public int getValue()
        {
            return value;
        }
    }

}
