/*
 * Runs the main screen: it builds and refreshes the side-menu footer, passes scroll offsets to the
 * current fragment, reloads tabs after a tab-change event, animates the app icon through Property
 * wrappers and reacts to input broadcasts. TabsChangedTask runs manager checks on a background
 * thread. It then works on the main thread through the activity returned by getInstance(): it
 * reloads tabs, picks a fallback tapp and posts delayed follow-up work to m_handler. The Property
 * classes share appIconParams: get reloads it from appIcon and set writes into it.
 * SlitteBroadcastReceiver handles push messages and push registration on a background executor.
 */
package com.Renrivo.android.slitte;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Property;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.FontManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    /**
     * TabsChangedTask opens this drawer's end-side panel when the triggering event asks for the
     * drawer to be shown.
     */
    public DrawerLayout m_DrawerLayout;
    /**
     * Holds the footer added by updateFooter. The receiver only looks up the current tapp through
     * nListViewAdapter when this is non-null.
     */
    public ListView tabsListView;
    /**
     * Inflated on the first updateFooter call and reused afterwards, so the footer is added to the
     * list only once.
     */
    private View footer;
    private ImageView appIcon;
    /**
     * Shared by the Property classes below: each get stores the icon's current layout params here,
     * and each set changes this same object.
     */
    private ViewGroup.MarginLayoutParams appIconParams;

    /**
     * Starts null. TabsChangedTask and the broadcast receiver both post delayed work to it, so it
     * must hold a Handler before either of them runs.
     */
    private Handler m_handler = null;

    private BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();

    /**
     * When this equals 378, TabsChangedTask skips rebuilding the bottom navigation items.
     */
    private int locationID;
    /**
     * Fallback tapp that TabsChangedTask selects when the bottom menu is empty or the current tapp
     * ID is not usable.
     */
    private int firstTappId;

    /**
     * TabsChangedTask reads this twice: before it reloads anything and again inside its delayed
     * runnable.
     */
    private boolean m_activityPaused;
    /**
     * Starts as User. TabsChangedTask switches back from Admin when the app is no longer in UAC
     * group 1.
     */
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;

    private NLevelAdapter nListViewAdapter = null;

    private BottomNavigationView bottomNavigationView;

    /**
     * Builds the footer once and then refreshes its contents on every call. Login visibility,
     * imprint, privacy and placeholder height are read again from the managers each time, so
     * calling this after a login change or a settings change brings the footer up to date.
     */
    public void updateFooter() {
        if (footer == null) {
            footer = LayoutInflater.from(SlitteApp.getAppContext()).inflate(R.layout.left_menu_footer, null, false);
            footer.findViewById(R.id.rlLeftMenuItemContainer).setBackgroundColor(ColorManager.getINSTANCE().getMenuFooterBackground());
            IconTextView ivGroupIcon = (IconTextView) footer.findViewById(R.id.itvTappIcon);
            ivGroupIcon.setText(Iconify.IconValue.fa_cog.formattedName());
            ivGroupIcon.setTextColor(ColorManager.getINSTANCE().getMenuInActiveIcon());
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // This is reached only inside the null check, so repeated calls never add a second
            // footer view.
            tabsListView.addFooterView(footer);
        }

        View vSectionDivider = footer.findViewById(R.id.vSectionDivider);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) vSectionDivider.getLayoutParams();
        vSectionDivider.setLayoutParams(params2);

        final TextView tvSettings = (TextView) footer.findViewById(R.id.tvSettings);
        tvSettings.setText(R.string.settings);
        tvSettings.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());
        tvSettings.setTypeface(FontManager.NORMAL);
        // Tapping the settings text and tapping the whole container (set below) both open the same
        // preferences screen with the same slide animation.
        tvSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSettings = new Intent(SlitteActivity.this, SlittePreferenceActivity.class);
                startActivity(intentSettings);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        TextView tvLogin = (TextView) footer.findViewById(R.id.tvLogin);
        // The logout entry and its listener exist only while logged in. After a logout, a later
        // updateFooter call hides the entry again.
        if (!LoginManager.getInstance().isLoggedIn()) {
            tvLogin.setVisibility(View.GONE);
        } else {
            tvLogin.setVisibility(View.VISIBLE);
            tvLogin.setText(R.string.slittepro_logout);
            tvLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginManager.getInstance().logout(false);
                }
            });
        }
        tvLogin.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());
        tvLogin.setTypeface(FontManager.NORMAL);

        // footer item to navigate to the settings
        footer.findViewById(R.id.rlLeftMenuItemContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSettings = new Intent(SlitteActivity.this, SlittePreferenceActivity.class);
                startActivity(intentSettings);
                // Called straight after startActivity, this replaces the default transition with
                // the slide-in and slide-out animations.
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        footer.findViewById(R.id.vLeftMenuDivider2).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.rlFooterImprintContainer).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.rlFooterImprintContainer).setBackground(null);

        TextView tvImprint = (TextView) footer.findViewById(R.id.tvImprint);
        tvImprint.setTypeface(FontManager.NORMAL);
        // The imprint link appears only when the settings hold an imprint with a positive tapp ID.
        // The click handler reads SettingsManager again when tapped, so it uses the values current
        // at click time.
        if (SettingsManager.getINSTANCE().getImprint() != null && SettingsManager.getINSTANCE().getImprint().getImprintTappId() > 0) {
            tvImprint.setVisibility(View.VISIBLE);
            tvImprint.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());
            tvImprint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The imprint is selected through an EventBus post, while the privacy link
                    // below calls onSelectTabEvent directly.
                    EventBus.getInstance().post(new OnSelectTapEvent(true, SettingsManager.getINSTANCE().getImprint().getImprintTappId(), SettingsManager.getINSTANCE().getImprint().getImprintParam(), OnSelectTapEvent.TapEventType.TAPPID, false));
                }
            });
        } else {
            tvImprint.setVisibility(View.GONE);
        }

        TextView tvPrivacy = (TextView) footer.findViewById(R.id.tvPrivacy);
        tvPrivacy.setTypeface(FontManager.NORMAL);
        // Same rule as the imprint: the link is shown only for a positive privacy tapp ID and
        // hidden (GONE) otherwise.
        if (SettingsManager.getINSTANCE().getImprint() != null && SettingsManager.getINSTANCE().getImprint().getPrivacyTappId() > 0) {
            tvPrivacy.setVisibility(View.VISIBLE);
            tvPrivacy.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());
            tvPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectTabEvent(new OnSelectTapEvent(SettingsManager.getINSTANCE().getImprint().getPrivacyTappId(), SettingsManager.getINSTANCE().getImprint().getPrivacyParam(), OnSelectTapEvent.TapEventType.TAPPID, false, true));
                }
            });
        } else {
            tvPrivacy.setVisibility(View.GONE);
        }
        View vFooterPlaceholder = footer.findViewById(R.id.vFooterPlaceholder);

        // find the display object for your device
        Display display = getWindowManager().getDefaultDisplay();
        // create a point object
        Point size = new Point();
        display.getSize(size);
        // Fills the rest of the screen under the menu. Example: a screen height of 1920 px,
        // totalListHeight of 1200 and menu_child_height of 96 px give 1920 - (1200 + 192) = 528
        // px. The float result is cut to an int.
        int iFormerPlaceholderHeight = (int) (size.y - (TabManager.getINSTANCE().totalListHeight + SlitteApp.getAppContext().getResources().getDimension(R.dimen.menu_child_height) * 2.0F));
        // For zero or negative results the placeholder keeps whatever height it already had.
        if (iFormerPlaceholderHeight > 0) {
            ViewGroup.LayoutParams layoutParams = vFooterPlaceholder.getLayoutParams();
            layoutParams.height = iFormerPlaceholderHeight;
            vFooterPlaceholder.setLayoutParams(layoutParams);
        }
    }

    public void scrollWebView(int offset) {
        // Forward the scroll to the current fragment if it supports it.
        Fragment frgOldFragment = m_navigationManager.getCurrentFragment();
        // instanceof is false for null, so when there is no current fragment, or it cannot scroll,
        // the offset is dropped.
        if (frgOldFragment instanceof ActionBarManager.FreakyScrolling) {
            ((ActionBarManager.FreakyScrolling) frgOldFragment).scrollView(offset);
        }
    }

    /**
     * Scans every installed application (flags 0) and returns true on the first case-sensitive
     * exact package-name match, or false after the full list.
     */
    private static boolean isPackageExists(Context p_context, String packageName) {
        List<ApplicationInfo> packages;
        PackageManager pm;

        pm = p_context.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) return true;
        }
        return false;
    }

    /**
     * Being static, the task holds no implicit reference to the activity. onPostExecute reaches
     * the activity through getInstance().
     */
    private static class TabsChangedTask extends AsyncTask<Void, Void, ArrayList<TabGroup>> {
        private WeakReference<SlitteActivity> activityReference;
        /**
         * May be null. Every use of it below checks for null first.
         */
        OnTabsChangedEvent _event;

        // only retain a weak reference to the activity
        TabsChangedTask(SlitteActivity context, OnTabsChangedEvent event) {
            activityReference = new WeakReference<>(context);
            this._event = event;
        }

        @Override
        protected ArrayList<TabGroup> doInBackground(Void... arrayLists) {
            SubTappManager.getINSTANCE().checkSubTapps();

            AppCacheManager.getINSTANCE().checkCache();

            ArrayList<TabGroup> alTabGroups = TabManager.getINSTANCE().getTabGroups();
            if (alTabGroups == null || alTabGroups.size() == 0) {
                alTabGroups = null;
            }

            return alTabGroups;
        }

        @Override
        protected void onPostExecute(ArrayList<TabGroup> tabGroups) {

            // While the activity is paused nothing is reloaded or selected, and the delayed
            // runnable is never posted.
            if (getInstance().m_activityPaused) {
                return;
            }

            if (tabGroups == null || tabGroups.size() == 0) {
                return;
            }

            // The current tab name is saved before loadTabs so that a left-menu-only change can
            // select the same tab again afterwards.
            String tappName = SlitteActivity.getInstance().getCurrentTabName();

            getInstance().loadTabs();

            if(SlitteActivity.getInstance().locationID != 378)
                SlitteActivity.getInstance().setBottomNavigationItems();

            // With no bottom menu items, the first tapp is selected. The tapp ID check below can
            // then select it again.
            if (SlitteActivity.getInstance().bottomNavigationView.getMenu().size() <= 0) {
                SlitteActivity.getInstance().onSelectTabEvent(new OnSelectTapEvent(SlitteActivity.getInstance().firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
            }

            int tappID = TabManager.getINSTANCE().getCurrentTappId();

            // For example, 0 or -1 fall back to firstTappId, while -2 and any positive ID keep the
            // current tapp.
            if (tappID <= 0 && tappID != -2) {
                SlitteActivity.getInstance().onSelectTabEvent(new OnSelectTapEvent(SlitteActivity.getInstance().firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
            }

            // check if admin is still allowed, else toggle back to user
            if (SlitteActivity.getInstance().m_userMode == Globals.eUserModes.Admin && !SlitteApp.isInUACGroup(1)) {
                SlitteActivity.getInstance().toggleUserMode();
            }

            // For a left-menu-only change the previous tab is selected again by name and the
            // method returns, so the delayed step that hides the progress bar and may open the
            // drawer does not run.
            if (this._event != null && this._event.isOnlyLeftMenuChange()) {
                SlitteActivity.getInstance().onSelectTabEvent(new OnSelectTapEvent(tappName, null, OnSelectTapEvent.TapEventType.UNKNOWN));
                return;
            }

            // After 200 ms the progress bar is hidden even when the activity has been paused
            // since. The tab is selected again only when the activity was started with the
            // notification splash action, and the event's tapp name is preferred over the current
            // one.
            getInstance().m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SlitteActivity.getInstance().hideProgressBar();

                    if (!getInstance().m_activityPaused) {
                        String tappName = SlitteActivity.getInstance().getCurrentTabName();
                        if (SlitteActivity.getInstance().getIntent() != null && SlitteActivity.getInstance().getIntent().getAction() != null && SlitteActivity.getInstance().getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION")) {
                            SlitteActivity.getInstance().onSelectTabEvent(new OnSelectTapEvent(_event != null && _event.getTappName() != null ? _event.getTappName() : tappName, null, _event != null && _event.forceCloseDrawer()));
                        }
                    }

                    // Opening the drawer waits another 300 ms, about 500 ms after onPostExecute.
                    // It does not depend on the paused flag.
                    if (_event != null && _event.forceShowDrawer()) {
                        SlitteActivity.getInstance().m_DrawerLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SlitteActivity.getInstance().m_DrawerLayout.openDrawer(Gravity.END);
                            }
                        }, 300);

                    }
                }
            }, 200);

        }
    }

    /**
     * Animatable integer property for the icon's height. The View argument is ignored and appIcon
     * is always used. set changes appIconParams, so it relies on get (or an earlier assignment)
     * having pointed that field at the icon's params.
     */
    class HeightProperty extends Property<View, Integer> {
        public HeightProperty() {
            super(Integer.class, "iconHeight");
        }

        @Override
        public Integer get(View object) {
            appIcon.requestLayout();
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
            return appIconParams.height;
        }

        @Override
        public void set(View object, Integer value) {
            appIconParams.height = value;
            appIcon.requestLayout();
        }
    }

    /**
     * Works like HeightProperty but for the width, and shares the same appIconParams object.
     */
    class WidthProperty extends Property<View, Integer> {
        public WidthProperty() {
            super(Integer.class, "iconWidth");
        }

        @Override
        public Integer get(View object) {
            appIcon.requestLayout();
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
            return appIconParams.width;
        }

        @Override
        public void set(View object, Integer value) {
            appIconParams.width = value;
            appIcon.requestLayout();
        }
    }

    /**
     * Bottom-margin property. The cast in get needs the icon's parent to give it margin layout
     * params, or a ClassCastException is thrown.
     */
    class BottomMarginProperty extends Property<View, Integer> {
        public BottomMarginProperty() {
            super(Integer.class, "bottomMargin");
        }

        @Override
        public Integer get(View object) {
            appIcon.requestLayout();
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
            return appIconParams.bottomMargin;
        }

        @Override
        public void set(View object, Integer value) {
            appIconParams.bottomMargin = value;
            appIcon.requestLayout();
        }
    }

    /**
     * Top-margin property, with the same shared-params and cast rules as the bottom-margin
     * property.
     */
    class TopMarginProperty extends Property<View, Integer> {
        public TopMarginProperty() {
            super(Integer.class, "topMargin");
        }

        @Override
        public Integer get(View object) {
            appIcon.requestLayout();
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
            return appIconParams.topMargin;
        }

        @Override
        public void set(View object, Integer value) {
            appIconParams.topMargin = value;
            appIcon.requestLayout();
        }

    }

    /**
     * get returns only the bottom padding, while set applies the value to all four sides. The two
     * match only while the padding is uniform. This property never touches appIconParams.
     */
    class PaddingProperty extends Property<View, Integer> {
        public PaddingProperty() {
            super(Integer.class, "iconPadding");
        }

        @Override
        public Integer get(View object) {
            return (Integer) appIcon.getPaddingBottom();
        }

        @Override
        public void set(View object, Integer value) {
            appIcon.setPadding(value, value, value, value);
            appIcon.requestLayout();
        }
    }

    public class SlitteBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.enter();

            TaskExecutor.executeAsynchronous(new Runnable() {

                @Override
                public void run() {
                    if (intent.getAction().equals("com.Renrivo.android.slitte.broadcast_input_intent")) {
                        // The request code travels as an enum ordinal, so sender and receiver must
                        // use the same order of Globals.eRequestCodes. A missing extra maps to
                        // Unknown, which neither branch handles.
                        Globals.eRequestCodes rcRequestCode = Globals.eRequestCodes.values()[intent.getIntExtra("requestcode", Globals.eRequestCodes.Unknown.ordinal())];

                        Logger.i("Broadcast-Request: " + rcRequestCode.name());

                        if (rcRequestCode == Globals.eRequestCodes.PushMessage) {
                            /* Handle notifications */
                            final String strMessage = intent.getStringExtra("message");
                            String strType = intent.getStringExtra("type");
                            String strIgnoreTapps = intent.getStringExtra("ignoretapps");


                            // Both message and type are required. Without either, the push is
                            // ignored entirely.
                            if (strMessage != null && strType != null) {
                                String ignoreTapps[] = null;
                                if (strIgnoreTapps != null) {
                                    // Entries are separated by semicolons, for example "News;42"
                                    // becomes ["News", "42"].
                                    ignoreTapps = strIgnoreTapps.split(";");
                                }

                                boolean allowSnackBar = true;
                                // An entry matches the current tapp by name, text or ID, ignoring
                                // case. For example, "42" matches a tapp with ID 42. A match
                                // suppresses only the on-screen notification; the data refresh
                                // below still runs.
                                if (ignoreTapps != null && ignoreTapps.length > 0 && SlitteActivity.this.tabsListView != null) {
                                    Tab currentTapp = null;

                                    NLevelAdapter.TappChooseResult tcCurrentTappChooseResult = SlitteActivity.this.nListViewAdapter.getTappByTappId(m_navigationManager.getCurrentTappId());

                                    if (tcCurrentTappChooseResult != null) {
                                        currentTapp = tcCurrentTappChooseResult.getTapp();
                                    }

                                    if (currentTapp != null) {
                                        for (String tapp : ignoreTapps) {
                                            if (tapp.equalsIgnoreCase(currentTapp.getName())
                                                    || tapp.equalsIgnoreCase(currentTapp.getText())
                                                    || tapp.equalsIgnoreCase("" + currentTapp.getTappID())) {
                                                allowSnackBar = false;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // Only the first segment decides the handling, for example "1;abc"
                                // is handled as "1". Later segments matter only for
                                // PaymentNotification.
                                String[] strTemp = strType.split(";");

                                // Listed types show the message 1500 ms later through the
                                // notification EventBus, posted via m_handler.
                                if ((strTemp[0].contains("OrderNotification") || strTemp[0].equals("1") || strTemp[0].contains("rss-Tapp") || strTemp[0].equals("2") || strTemp[0].equals("GoalNoti") || strTemp[0].equalsIgnoreCase("ShowTapp")) && allowSnackBar) {
                                    m_handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent(strMessage));
                                        }
                                    }, 1500);
                                }

                                // Type "1" and rss-Tapp both show a notification and request
                                // Ticker data. Type "3" requests Ticker data without a
                                // notification.
                                if (strTemp[0].equals("1") || strTemp[0].contains("rss-Tapp")) {
                                    startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
                                } else if (strTemp[0].equals("3")) {
                                    startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
                                } else if (strTemp[0].equals("PaymentNotification")) {

                                    try {
                                        // The fixed confirmation is shown only when the type has
                                        // at least two segments and the current tapp is not in the
                                        // ignore list.
                                        if (strTemp.length >= 2 && allowSnackBar) {
                                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent("Bestellung Abgeschickt."));
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } else if (rcRequestCode == Globals.eRequestCodes.PushRegistration) {
                            // Any exception from starting the registration service leads to
                            // exactly one retry. A second failure is only printed.
                            try {
                                startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration));
                            } catch (Exception e) {
                                try {
                                    // retry once
                                    startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration));
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

}
