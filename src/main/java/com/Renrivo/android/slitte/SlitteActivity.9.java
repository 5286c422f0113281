/*
 * Hosts the main app screen and links scroll events, the navigation manager's current fragment and
 * the shared web views to the app icon, the action bar, file uploads and NFC card reading. Scroll
 * callbacks go through onTappScroll to the action bar manager, and then resizeAppIcon animates the
 * icon with the inner Property classes. Those classes share the appIconParams field, which each
 * get() refreshes before the matching set() writes to it. Most fragment-facing methods look up the
 * current fragment at call time and post their work to the UI thread. NFC foreground dispatch
 * sends matching tags back to this activity, and checkIntentAndInitNewCard turns a card id into
 * account events.
 */
package com.Renrivo.android.slitte;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class SlitteActivity extends BaseFragmentActivity  implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener
{


    /**
     * Compared with 378 in setAppIconSize and resizeAppIcon; at that value neither method touches
     * the icon.
     */
    private int                     locationID;

    /**
     * Container of webviewChaynsSite; getFileUploadServer uses that web view only while this
     * container is VISIBLE.
     */
    private View                    vChaynsSite;

    private ChaynsLocationWebView   webviewChaynsSite;

    public ActionBarManager         m_actionBarManager;

    private ImageView               appIcon;

    private int                     appIconMargin;

    private int                     appIconBottomMargin;

    /**
     * Animation state for the icon: true after the shrink animation starts, false after the grow
     * animation starts. It starts false, so the first resizeAppIcon(true) does nothing until a
     * shrink has run.
     */
    private boolean                 topReached;

    private boolean                 withTitleImage;

    /**
     * Returned by getSnackbarContainer; recalculateFABMargin adjusts its bottom padding.
     */
    private View                    vSnackbarContainer;

    /**
     * Starts in User mode and is only read in the code shown; toggleMode does not assign it.
     */
    private Globals.eUserModes      m_userMode = Globals.eUserModes.User;

    /**
     * Holds the singleton at construction, so every getCurrentFragment lookup here reads the same
     * manager.
     */
    private BaseNavigationManager   m_navigationManager = BaseNavigationManager.getINSTANCE();


    /**
     * Animates the icon's bottom margin. get() reloads appIconParams from the icon before
     * returning the value, so set() writes into the params the icon currently holds.
     */
    class BottomMarginProperty extends Property<View, Integer> {

        public BottomMarginProperty() {
            super(Integer.class, "bottomMargin");
        }

        /**
         * ObjectAnimator calls this to read the start value, because resizeAppIcon gives only an
         * end value. This call also refreshes the shared appIconParams.
         */
        @Override
        public Integer get(View object)
        {

            appIcon.requestLayout();
            appIconParams = ((ViewGroup.MarginLayoutParams) appIcon.getLayoutParams());

            return appIconParams.bottomMargin;
        }

        /**
         * Depends on a prior get() having filled appIconParams; changing the margin field only
         * takes effect after requestLayout.
         */
        @Override
        public void set(View object, Integer value) {

            appIconParams.bottomMargin = value;

            appIcon.requestLayout();
        }
    }

    /**
     * Same get/set contract as BottomMarginProperty, applied to the top margin; the value may be
     * negative when it animates toward app_icon_top_margin_minus.
     */
    class TopMarginProperty extends Property<View, Integer> {

        public TopMarginProperty() {
            super(Integer.class, "topMargin");
        }

        @Override
        public Integer get(View object)
        {

            appIcon.requestLayout();
            appIconParams = ((ViewGroup.MarginLayoutParams) appIcon.getLayoutParams());

            return appIconParams.topMargin;
        }

        @Override
        public void set(View object, Integer value) {

            appIconParams.topMargin = value;

            appIcon.requestLayout();
        }
    }


    /**
     * Animates the icon's layout width through the shared appIconParams; HeightProperty receives
     * the same target, so the icon stays square.
     */
    class WidthProperty extends Property<View, Integer> {

        public WidthProperty() {
            super(Integer.class, "iconWidth");
        }

        @Override
        public Integer get(View object)
        {

            appIcon.requestLayout();
            appIconParams = ((ViewGroup.MarginLayoutParams) appIcon.getLayoutParams());

            return appIconParams.width;
        }

        @Override
        public void set(View object, Integer value) {

            appIconParams.width = value;

            appIcon.requestLayout();
        }
    }

    /**
     * Animates the icon's layout height with the same shared-params contract as WidthProperty.
     */
    class HeightProperty extends Property<View, Integer> {

        public HeightProperty() {
            super(Integer.class, "iconHeight");
        }

        @Override
        public Integer get(View object)
        {

            appIcon.requestLayout();
            appIconParams = ((ViewGroup.MarginLayoutParams) appIcon.getLayoutParams());

            return appIconParams.height;
        }

        @Override
        public void set(View object, Integer value) {

            appIconParams.height = value;

            appIcon.requestLayout();
        }
    }

    /**
     * Animates a uniform padding. Only the bottom padding is read as the start value, and set()
     * applies the value to all four sides.
     */
    class PaddingProperty extends Property<View, Integer> {

        public PaddingProperty() {
            super(Integer.class, "iconPadding");
        }

        @Override
        public Integer get(View object)
        {
            // This reflects the whole padding only while all four sides are equal, as set() and
            // setAppIconSize keep them.
            return appIcon.getPaddingBottom();
        }

        @Override
        public void set(View object, Integer value) {
            appIcon.setPadding(value, value, value, value);

            appIcon.requestLayout();
        }
    }


    /**
     * Sets the icon to the big or small layout at once, without animation. It does not change
     * topReached, so resizeAppIcon's next decision still follows the last animation it started.
     */
    public void setAppIconSize(boolean _blnAppIconBig)
    {

        if (appIcon == null)
        {
            return;
        }

        if (locationID == 378)
        {
            return;
        }

        clipOnParents(appIcon, false);

        // A new RelativeLayout.LayoutParams replaces the icon's previous params, so earlier layout
        // rules are not carried over. Both branches start from the square small size.
        RelativeLayout.LayoutParams iconLayoutParams =
                new RelativeLayout.LayoutParams(SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal),
                        SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal));

        if (!_blnAppIconBig)
        {

            // Small layout: only a left margin, and padding is cleared, so it matches the end
            // state of the shrink animation.
            iconLayoutParams.setMargins(SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_left_margin), 0, 0, 0);

            appIcon.setLayoutParams(iconLayoutParams);

            appIcon.setPadding(0, 0, 0, 0);
        }
        else
        {
            // Big layout uses the same dimensions as the grow animation in resizeAppIcon, so
            // instant and animated results agree.
            iconLayoutParams.setMargins(0, SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_top_margin_minus),
                    0, SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_bottom_margin));
            iconLayoutParams.width  = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_width_height);
            iconLayoutParams.height = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_width_height);

            appIcon.setLayoutParams(iconLayoutParams);

            int dp10px = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_padding);
            appIcon.setPadding(dp10px, dp10px, dp10px, dp10px);

            appIcon.requestLayout();
        }

    }

    /**
     * Animates the icon between big and small and uses topReached so repeated scroll events with
     * the same flag do not restart an animation. For example, calls with false, false, true start
     * a shrink, then nothing, then a grow.
     */
    public void resizeAppIcon(boolean _blnAppIconBig)
    {
        // Returns without change on API level 17 and below.
        if (Build.VERSION.SDK_INT <= 17)
        {
            return;
        }

        // Keine Größenänderung wenn kein Titelbild vorhanden und nicht eingeloggt
        if (!TabManager.getINSTANCE().withTitleImage && !LoginManager.getInstance().isLoggedIn())
        {
            return;
        }

        if (appIcon == null)
        {
            return;
        }

        if (locationID == 378)
        {
            return;
        }


        // A grow request only runs while topReached is true, which means a shrink must have
        // started before.
        if (_blnAppIconBig)
        {

            if (topReached)
            {
                appIconMargin       = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_top_margin_minus);
                appIconBottomMargin = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_bottom_margin);
                int appIconWidthHeight  = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_width_height);
                SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_width_height);
                int appIconPadding      = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_padding);

                PropertyValuesHolder wValuesHolder =  PropertyValuesHolder.ofInt(new WidthProperty(), appIconWidthHeight);

                PropertyValuesHolder hValuesHolder =  PropertyValuesHolder.ofInt(new HeightProperty(), appIconWidthHeight);

                PropertyValuesHolder tValuesHolder =  PropertyValuesHolder.ofInt(new TopMarginProperty(), appIconMargin);

                PropertyValuesHolder bValuesHolder =  PropertyValuesHolder.ofInt(new BottomMarginProperty(), appIconBottomMargin);

                PropertyValuesHolder pValuesholder =  PropertyValuesHolder.ofInt(new PaddingProperty(), appIconPadding);

                // Each holder has only an end value, so the animator reads the current margins,
                // size and padding through the Property getters when it starts.
                final ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(appIcon, tValuesHolder,  bValuesHolder, wValuesHolder, hValuesHolder, pValuesholder);

                // A Handler built without arguments uses the calling thread's Looper. Posting
                // starts the animation on a later pass of that thread's message loop instead of
                // inside the current call.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                        oa.setDuration(SlitteApp.getAppContext().getResources().getInteger(R.integer.app_icon_resize_duration));

                        oa.setInterpolator(new DecelerateInterpolator());

                        oa.start();
                    }
                });

                // Cleared at once, not when the animation ends, so a second grow request during
                // the animation is ignored.
                topReached = false;


            }
        }
        else if (!topReached)
        {

            // Width and height both use menu_header_user_height_normal, the same square size that
            // setAppIconSize gives the small icon.
            int dp164x = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);

            int dp164y = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);


            PropertyValuesHolder wValuesHolder = PropertyValuesHolder.ofInt(new WidthProperty(), dp164x);

            PropertyValuesHolder hValuesHolder = PropertyValuesHolder.ofInt(new HeightProperty(), dp164y);

            PropertyValuesHolder tValuesHolder = PropertyValuesHolder.ofInt(new TopMarginProperty(), 0);

            PropertyValuesHolder bValuesHolder = PropertyValuesHolder.ofInt(new BottomMarginProperty(), 0);

            PropertyValuesHolder pValuesholder = PropertyValuesHolder.ofInt(new PaddingProperty(), 0);

            final ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(appIcon, tValuesHolder, bValuesHolder, wValuesHolder, hValuesHolder, pValuesholder);

            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    oa.setDuration(SlitteApp.getAppContext().getResources().getInteger(R.integer.app_icon_resize_duration));

                    oa.setInterpolator(new DecelerateInterpolator());

                    oa.start();
                }
            });

            // Set when the shrink is posted, which allows the next grow request.
            topReached = true;

        }
    }

    @Override
    public void onTappScroll(int _intHorizontal, int _intVertical)
    {

        // The action bar manager receives the offsets first and updates actionBarBig, which is
        // read below.
        m_actionBarManager.onTappScroll(_intHorizontal, _intVertical);

        // An offset of exactly 0,0 forces the big state whatever the manager decided, so returning
        // to the origin always requests the large icon.
        if ((_intHorizontal == 0) && (_intVertical == 0))
        {
            m_actionBarManager.actionBarBig = true;
        }



        resizeAppIcon(m_actionBarManager.actionBarBig);
    }

    /**
     * Stores the flag in TabManager on the calling thread, which resizeAppIcon reads. The view
     * change is posted to the UI thread.
     */
    public void toggleTitleImage(boolean _blnShowImage)
    {
        TabManager.getINSTANCE().withTitleImage = _blnShowImage;

        final boolean blnShowImage = _blnShowImage;

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The fragment is only relaid out when hideTitleImage returns true; any other
                // fragment type is skipped.
                if(m_actionBarManager.hideTitleImage(!blnShowImage))
                {
                    Fragment fragment = m_navigationManager.getCurrentFragment();
                    if(fragment instanceof NewURLFragment)
                    {
                        ((NewURLFragment)fragment).recalculateView();
                    }
                    else if(fragment instanceof BaseListFragment)
                    {
                        ((BaseListFragment)fragment).recalculateView();
                    }
                }
            }
        });
    }

    /**
     * Posts a relayout of the current fragment to the UI thread; fragments that are neither
     * NewURLFragment nor BaseListFragment are skipped.
     */
    public void recalculateViews()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Fragment fragment = m_navigationManager.getCurrentFragment();
                if(fragment instanceof NewURLFragment)
                {
                    ((NewURLFragment)fragment).recalculateView();
                }
                else if(fragment instanceof BaseListFragment)
                {
                    ((BaseListFragment)fragment).recalculateView();
                }
            }
        });
    }


    @Override
    public float getScrollY()
    {
        return m_actionBarManager.getScrollY();
    }

    @Override
    public void showActionBar()
    {
        m_actionBarManager.showActionBar();
    }

    @Override
    public UploadImageCall.Options getImageOptions()
    {
        // Returns null unless the current fragment is a NewURLFragment with a web view; the
        // options come from that web view's call handler.
        Fragment frag = m_navigationManager.getCurrentFragment();

        if (frag != null
                && frag instanceof NewURLFragment
                && ((NewURLFragment) frag).getWebView() != null)
        {
            return ((NewURLFragment) frag).getWebView().getChaynsCalls().getImageOptions();
        }

        return null;
    }


    @Override
    public String getFileUploadServer()
    {

        // The site web view takes priority only while its container is visible. Otherwise the
        // current fragment's web view is used, and null comes back if there is none.
        if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE)
        {
            return webviewChaynsSite.getChaynsCalls().getFileUploadServerUrl();
        }
        else
        {
            Fragment frag = m_navigationManager.getCurrentFragment();

            if (frag != null
                    && frag instanceof NewURLFragment
                    && ((NewURLFragment) frag).getWebView() != null)
            {
                return ((NewURLFragment) frag).getWebView().getChaynsCalls().getFileUploadServerUrl();
            }
        }

        return null;
    }

    @Override
    public View getSnackbarContainer()
    {
        return vSnackbarContainer;
    }


    @Override
    public Globals.eUserModes getUserMode() {
        return m_userMode;
    }

    @Override
    public boolean isAdmin() {
        // Admin status is membership in UAC group 1 as reported by SlitteApp.
        return (SlitteApp.isInUACGroup(1));
    }

    @Override
    public void toggleMode(Globals.eUserModes _userMode) {
        // Enum values other than Admin and User fall through and do nothing.
        switch (_userMode) {
            case Admin:
                toggleAdminMode(true);
                break;
            case User:
                toggleUserMode();
                break;

        }
    }

    @Override
    public void recalculateFABMargin()
    {
        if(vSnackbarContainer != null)
        {
            // Cleared first, so a fragment that is not a CallBridge, or that reports no margin,
            // leaves no old padding behind.
            vSnackbarContainer.setPadding(0,0,0,0);

            Fragment fragment = m_navigationManager.getINSTANCE().getCurrentFragment();
            if(fragment != null && fragment instanceof IChaynsWebView.CallBridge)
            {
                int margin = ((IChaynsWebView.CallBridge)fragment).getFABMargin();

                if(margin > 0)
                {
                    // The shadow height is taken off the reported margin: a margin of 100 px with
                    // a shadow of 8 px gives a bottom padding of 92 px.
                    vSnackbarContainer.setPadding(0, 0, 0, margin - getResources().getDimensionPixelSize(R.dimen.ad_container_shadow_height));
                }
            }

        }
    }

    /**
     * Reloads the current tapp from the Tab kept as its web view's tag; nothing loads if the tag
     * is null or the fragment is not a NewURLFragment.
     */
    public void reloadTapp()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Fragment frag = m_navigationManager.getCurrentFragment();

                if (frag instanceof NewURLFragment)
                {
                    NewURLFragment uFrag = (NewURLFragment) frag;
                    Tab clickTab = (Tab)uFrag.getWebView().getTag();
                    if(clickTab != null)
                    {
                        uFrag.getWebView().loadUrl(clickTab.getUrl());

                    }
                }
            }
        });

    }

    /**
     * Posts to the UI thread and leaves the decision to reload to the current NewURLFragment's web
     * view.
     */
    public void checkReloadAdminModeTapp()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Fragment frag = m_navigationManager.getCurrentFragment();

                if (frag instanceof NewURLFragment)
                {
                    NewURLFragment uFrag = (NewURLFragment) frag;
                    uFrag.getWebView().checkAdminReload();
                }
            }
        });

    }

    //region Version Check Callbacks
    @Override
    public void callbackClientVersionCheckResult(final ClientVersionChecker.eVersionCheckStati _eStatus, final String _strMessage) {
        Logger.enter();

        // WARNING shows a dialog with true and no listener. STOP shows one with false and a
        // listener that ends the activity when clicked. OK does nothing.
        if (_eStatus == ClientVersionChecker.eVersionCheckStati.WARNING) {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    DialogManager.showOkDialog(SlitteActivity.this, _strMessage, null, true);
                }
            });
        }
        else if (_eStatus == ClientVersionChecker.eVersionCheckStati.STOP) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showOkDialog(SlitteActivity.this, _strMessage, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, false);
                }
            });
        }
        else if (_eStatus == ClientVersionChecker.eVersionCheckStati.OK) {
            // Nichts zu tun
        }

    }

    //endregion

    public void enableNFC()
    {
        // Registers foreground dispatch so that, while this activity is in front, tag and tech
        // discoveries come to it. Errors are only logged.
        Logger.enter();

        try
        {
            IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            IntentFilter filtertech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);

            IntentFilter[] filtersArray = new IntentFilter[] { filter, filtertech };

            // SINGLE_TOP lets an instance already at the top of the task get the tag intent
            // instead of a new instance being launched.
            Intent intent_nfc = new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


            PendingIntent pi = PendingIntent.getActivity(this, 0, intent_nfc, 0);

            // for MIFARE Ultralight cards
            String[][] techListsArray = new String[][] { new String[] { MifareUltralight.class.getName() } };

            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null) {
                // Android requires the activity to be in the foreground for this call; an
                // exception is caught below instead of propagating.
                nfcAdapter.enableForegroundDispatch(this, pi, filtersArray, techListsArray);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Logger.e(ex.getMessage());
        }

     }

    /**
     * Keeps dispatch on when the app mode settings say NFC is always enabled. Otherwise it
     * unregisters and swallows any exception.
     */
    public void disableNFC()
    {
        Logger.enter();

        if (!SlitteApp.getAppModeSettings().isNFCAlwaysEnabled() )
        {

            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null)
            {
                try
                {
                    nfcAdapter.disableForegroundDispatch(this);
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Uses a server session id of 0.
     */
    private boolean checkIntentAndInitNewCard(String _strIdCard)
    {
        return checkIntentAndInitNewCard(_strIdCard,0 );
    }

    /**
     * Returns true only for a non-null id when the current fragment is a NewURLFragment whose web
     * view has NFC enabled. Callers get false in every other case and nothing is posted.
     */
    private boolean checkIntentAndInitNewCard(String _strIdCard, int _intServerSessionID)
    {

        if (_strIdCard != null)
        {
            Fragment fragment = m_navigationManager.getINSTANCE().getCurrentFragment();

            if (fragment instanceof NewURLFragment)
            {

                NewURLFragment webviewfragment = (NewURLFragment) fragment;

                if (webviewfragment.getWebView() != null && webviewfragment.getWebView().isNFCEnabled())
                {

                    Logger.e("PersonID ID:" + _strIdCard);

                    // The account lookup runs on the calling thread, before the UI-thread work
                    // below.
                    final Account account = AccountManager.getInstance().loadAccountForPersonId(_strIdCard);

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A null account shows the not-found notification, and a found account
                            // shows its person id. Both cases still post an OnProCardEvent.
                            if(account == null )
                            {
                                EventBus.getNotificationInstance().post(new OnShowNotificationEvent(SlitteApp.getAppContext().getString(R.string.no_account_with_this_card_found)));
                            }
                            else
                            {
                                EventBus.getNotificationInstance().post(new OnShowNotificationEvent(String.format(SlitteApp.getAppContext().getString(R.string.this_card_with_is_reconized), "" + account.getPersonId())));
                            }

                            // Posted even when account is null, so subscribers must handle a
                            // missing account.
                            EventBus.getInstance().post(new OnProCardEvent(account));
                        }
                    });

                    return true;
                }

            }
        }

        return false;
    }


}
