/*
 * Carries out UI actions that web content requests through the chayns call interface, turning each
 * one into Android work for the activity that hosts the wrapped web view. Tab, tapp and album
 * selection are not done here. They are posted as events on the shared EventBus. Other requests
 * start activities, finish the current one, launch a Custom Tab or fill an image slider. Methods
 * read the host activity and its tab from the web view given at construction, and many branch on
 * the activity's class, so the same call acts differently in the main, web or exclusive activity.
 */
package com.Renrivo.android.slitte.web.call;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL;
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Tapp;
import com.Renrivo.android.chayns.calls.factories.UiActionFactory;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.slidernine.Image;
import com.Renrivo.android.slidernine.SliderNine;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.ExclusiveActivity;
import com.Renrivo.android.slitte.FullScreenVideoActivity;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlittePreferenceActivity;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowMyChaynsPushNotification;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.util.ArrayList;

public class ChaynsUIActionFactory implements UiActionFactory {
    /**
     * Request code passed to startActivityForResult in openInternalURL, so the host activity's
     * result for the internal URL screen arrives under this number.
     */
    public static int INTERNAL_URL_CLOSE_RESULT = 6347;
    private IChaynsWebView webView = null;
    /**
     * Bundle rebuilt on every site-opening call in the second openExternalUrl and handed to the
     * main activity.
     */
    private Bundle args;

    public ChaynsUIActionFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void refreshView(int tappId, boolean animated) {
        // Reloads only when the web view currently shows the tapp with the given id, so a refresh
        // for another tapp, or for a web view without a tab, is ignored.
        if (webView.getTab() != null && webView.getTab().getTappID() == tappId) {
            webView.loadUrl(webView.getTab().getUrl());
        }
    }

    @Override
    public void selectAlbumById(long albumId) {
        // The numeric id is turned into a string, so selection by id and selection by name post
        // the same event type.
        EventBus.getInstance().post(new OnSelectAlbumEvent("" + albumId));
    }

    @Override
    public void selectAlbumByName(String albumName) {
        EventBus.getInstance().post(new OnSelectAlbumEvent(albumName));
    }

    @Override
    public void selectTappById(int tappId, String initialiseData) {
        // Outside the main activity, an independent subtapp opens in its own WebActivity instead
        // of being selected. The early return means no selection event is posted.
        if (!(webView.getActivity() instanceof SlitteActivity)) {
            SubTapp tapp = SubTappManager.getINSTANCE().getSubTapp(tappId);
            if (tapp != null && tapp.isIndependent()) {
                Intent intent = new Intent(webView.getActivity(), WebActivity.class);
                intent.putExtra("INTENT_EXTRA_TAPP", tapp);
                webView.getActivity().startActivity(intent);
                return;
            }
        }


        if (webView.getActivity() instanceof ExclusiveActivity) {
            // Looks up the tapp the TabManager reports as current, which need not be the tapp
            // being selected.
            Integer currentTab = TabManager.getINSTANCE().getCurrentTappId();
            Tab t = TabManager.getINSTANCE().getTapp(currentTab);
            ExclusiveActivity activity = (ExclusiveActivity) webView.getActivity();
            // close the exclusive activity if the current tapp is shown exclusively
            if (t != null && t.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE) {
                activity.finish();
            }
        }

        // Posted for every call that did not open a WebActivity above, including after the
        // exclusive activity was finished.
        EventBus.getInstance().post(new OnSelectTapEvent(tappId, initialiseData, OnSelectTapEvent.TapEventType.TAPPID, false));

    }

    @Override
    public void selectTappByName(String name, String initialiseData) {
        EventBus.getInstance().post(new OnSelectTapEvent(name, initialiseData, OnSelectTapEvent.TapEventType.NAME));
    }

    @Override
    public void selectTappByShowName(String name, String initialiseData) {
        EventBus.getInstance().post(new OnSelectTapEvent(name, initialiseData, OnSelectTapEvent.TapEventType.TEXT));
    }

    @Override
    public void selectTappByPositition(int position, String initialiseData) {
        EventBus.getInstance().post(
                new OnSelectTapEvent(position, initialiseData, OnSelectTapEvent.TapEventType.POSITION, false));
    }

    @Override
    public void showImageViewer(int startPicture, final ArrayList<String> imageUrls, final ArrayList<ShowPictureCall.PictureItem> pictureItems) {

        // Picture items take priority over plain URLs. Items with neither a URL nor a data URL are
        // skipped, and so are null URLs. For example, an empty item list with URLs ["a", null]
        // gives one image. The start position is passed on unchecked.
        SliderNine sliderNine = SliderNine.Builder.build();

        if(pictureItems != null && pictureItems.size() > 0)
        {
            for(ShowPictureCall.PictureItem pictureItem : pictureItems) {
                if (!TextUtils.isEmpty(pictureItem.getUrl()) || !TextUtils.isEmpty(pictureItem.getDataUrl()))
                    sliderNine.add(new Image(pictureItem.getUrl(), pictureItem.getDescription(), pictureItem.getTitle(), pictureItem.getDataUrl()));
            }
        }
        else if(imageUrls != null && imageUrls.size() > 0)
        {
            for(String url : imageUrls) {
                if (url != null)
                    sliderNine.add(new Image(url));
            }
        }

        sliderNine.setStartPosition(startPicture);
        sliderNine.start(webView.getActivity());
    }

    @Override
    public void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData data) {
        // Only for external view
        if (webView.getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) webView.getActivity()).setChaynsCallResultData(data);
            // Result data is stored on any BaseFragmentActivity, but the activity is finished only
            // if it was started with the external URL extra, which openInternalURL sets.
            if (webView.getActivity().getIntent().hasExtra("INTENT_EXTRA_URL_EXTERN")) {
                webView.getActivity().finish();
            }
        }
    }

    @Override
    public void removeSubTapp(int tappId) {
        // The subtapp is removed from the manager first. The web view's activity is finished only
        // if its tab is that tapp and it is a WebActivity.
        SubTappManager.getINSTANCE().removeSubTapp(tappId);
        if (webView.getTab().getTappID() == tappId) {
            if (webView.getActivity() instanceof WebActivity) webView.getActivity().finish();
        }
    }

    @Override
    public void closeCurrentView() {
        if (webView.getActivity() instanceof WebActivity) {
            webView.getActivity().finish();
        }
    }

    @Override
    public void createOrUpdateSubTapp(Tapp tapp) {
        SubTapp subTapp = new SubTapp(tapp);
        // The subtapp is marked independent when created outside the main activity, which is what
        // lets selectTappById later open it in its own WebActivity.
        subTapp.setIndependent(!(webView.getActivity() instanceof SlitteActivity));
        subTapp.setParentTappID(webView.getTab().getTappID());
        subTapp.setType(com.Renrivo.android.chayns.api.models.Tapp.TAPP_TYPE.URL.getValue());
        // The name is derived from the id, so a tapp with id 42 is named SubTapp42.
        subTapp.setName("SubTapp" + subTapp.getTappID());
        SubTappManager.getINSTANCE().addSubTapp(subTapp);
    }

    @Override
    public void createTappShortcut(String tappName, String tappImageData) {
        if (webView.getActivity() instanceof SlitteActivity) {
            Tab tapp = webView.getTab();
            // A null, empty or whitespace-only name keeps the tab's current text. Otherwise the
            // tab object itself is renamed before the shortcut is built.
            if (tappName != null && tappName.trim().length() > 0) {
                tapp.setText(tappName);
            }

            ShortcutBuilder.createShortcut(tapp, tappImageData);
        }
    }

    @Override
    public void openExternalUrl(String url) {
        if (url != null) {
            // The Custom Tab uses the app's toolbar color, a back-arrow close icon, the page
            // title, the default share item and a hiding URL bar.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(null);
            builder.setToolbarColor(ColorManager.getINSTANCE().getToolbar());
            builder.setCloseButtonIcon(BitmapFactory.decodeResource(webView.getActivity().getResources(), R.drawable.ic_arrow_back));
            builder.setShowTitle(true);
            builder.addDefaultShareMenuItem();
            builder.enableUrlBarHiding();
            CustomTabsIntent customTabsIntent = builder.build();

            Bundle extra = new Bundle();
            // provide authorization header
            if (LoginManager.getInstance().getWebToken() != null && Uri.parse(url).getHost() != null
                    && Uri.parse(url).getHost().equalsIgnoreCase(Uri.parse(SlitteApp.getAppContext().getString(R.string.server_url)).getHost())) {
                extra.putString("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
                // The header bundle is passed under the browser headers extra so the browser sends
                // it with the first request.
                customTabsIntent.intent.putExtra("com.android.browser.headers", extra);
            }
            customTabsIntent.launchUrl(webView.getActivity(), Uri.parse(url));
        }
    }

    @Override
    public void openExternalUrl(String siteID, String primaryColor, int openInNavigationTapp, String tappIdentifier,
                                String title, boolean doNotConvertToPush, boolean loginRequired, String loadingText) {
        if (siteID != null) {
            // When the call comes from a WebActivity, that activity and any open preferences
            // activity are finished before the site opens in the main activity.
            if (webView.getActivity() instanceof WebActivity) {
                webView.getActivity().finish();
                if (SlittePreferenceActivity.getPrefActivity() != null) {
                    SlittePreferenceActivity.getPrefActivity().finish();
                }
            }
            // The site URL is the configured server URL followed by a fixed path and the site id.
            // A tapp identifier, when present, is appended directly after it.
            String url = SlitteApp.getAppContext().getString(R.string.server_url) + "sites.example/" + siteID;
            if (tappIdentifier != null)
                url += tappIdentifier;

            if (title == null) {
                title = SlitteApp.getAppContext().getString(R.string.location_name);
            }

            if (primaryColor != null) {
                // A color given without a hash gets one, so ff0000 becomes #ff0000.
                if (!primaryColor.contains("#")) {
                    primaryColor = "#" + primaryColor;
                }
            }

            // The loading text is used as extra query parameters. One leading question mark and
            // then one leading ampersand are stripped, and the text is re-prefixed to fit the URL.
            // For example, with a URL without a question mark, both ?a=1 and &a=1 become ?a=1.
            if (loadingText != null) {
                if (loadingText.length() > 0) {
                    if (loadingText.startsWith("?")) {
                        loadingText = loadingText.substring(1, loadingText.length());
                    }
                    if (loadingText.startsWith("&")) {
                        loadingText = loadingText.substring(1, loadingText.length());
                    }
                }
                if (url.contains("?")) {
                    loadingText = "&" + loadingText;
                } else {
                    loadingText = "?" + loadingText;
                }
            }

            args = new Bundle();
            args.putString("INTENT_EXTRA_URL_EXTERN", url);
            args.putString("INTENT_EXTRA_TITLE", title);
            args.putString("INTENT_MAIN_COLOR", primaryColor);
            // The navigation-tapp flag is stored as a string, for example 1 becomes "1".
            args.putString("INTENT_COLOR_MODE", String.valueOf(openInNavigationTapp));
            args.putString("INTENT_SITEID", siteID);
            args.putBoolean("INTENT_NOPUSHNOTIFICATION", doNotConvertToPush);
            args.putBoolean("INTENT_LOGIN", loginRequired);
            args.putString("TAPP_ID_URL", tappIdentifier);
            args.putString("TAPP_ADDITIONAL_PARAM", loadingText);

            // The bundle goes to the main activity's singleton, whatever activity made the call.
            SlitteActivity.getInstance().createChaynsSiteView(args);
        }
    }

    @Override
    public void openInternalURL(String url, String title, boolean closeButton, ShowInternalURL.TYPE type, ShowInternalURL.ANIMATION animation, final Callback<String> callback) {
        Intent intent = null;

        // For WEB pages, a requested close button selects ExclusiveActivity and otherwise
        // WebActivity.
        switch (type) {
            case WEB:
                intent = new Intent(webView.getActivity(), closeButton ? ExclusiveActivity.class : WebActivity.class);
                break;
        }

        intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);

        if (title == null) {
            title = SlitteApp.getAppContext().getString(R.string.location_name);
        }

        intent.putExtra("INTENT_EXTRA_TITLE", title);
        // The icon is taken from the tab of the calling web view.
        intent.putExtra("INTENT_EXTRA_ICON", webView.getTab().getIcon());

        // The caller's callback is registered on this web view under CLOSE_INTERNAL, so a string
        // delivered on close is forwarded to it.
        webView.setCallback(ChaynsWebViewCallback.CLOSE_INTERNAL, new IValueCallback<String>() {
            @Override
            public void callback(String o) {
                callback.callback(o);
            }
        });

        // Only BOTTOM adds an animation flag. Other animation values start the activity with its
        // default transition.
        switch (animation) {
            case BOTTOM:
                intent.putExtra("INTENT_EXTRA_ANIMATION_BOTTOM", true);
                break;
        }

        webView.getActivity().startActivityForResult(intent, INTERNAL_URL_CLOSE_RESULT);
    }

    @Override
    public void showVideo(String url) {
        Intent intent = new Intent(webView.getActivity(), FullScreenVideoActivity.class);
        intent.putExtra("INTENT_EXTRA_URL", Uri.parse(url).toString());
        webView.getActivity().startActivity(intent);
    }

    @Override
    public void vibrate(long[] milliseconds) {
        // The pattern is passed to the Vibrator as-is. A repeat index of -1 plays it once. Any
        // exception, such as a missing vibrator service, is caught and printed.
        try {
            Vibrator v = (Vibrator) SlitteApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(milliseconds, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMyChaynsNotificationsDialog(final String siteId, String message) {
        if (siteId != null) {
            // The visit count is the site's stored value (default 0) plus one. This method only
            // prints it and does not store it back.
            int noOfVisits = Preferences.getPreference(webView.getActivity(), siteId, 0) + 1;
            System.out.println("noOfVisits: " + noOfVisits + ", siteId:" + siteId);
            MyChaynsPushData myChaynsPushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);

            // Without push data for the site nothing happens. When push is not enabled, the dialog
            // event is posted after 2000 ms.
            if (myChaynsPushData == null)
                return;
            if (!myChaynsPushData.getEnabled()) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        EventBus.getInstance().post(new OnShowMyChaynsPushNotification(siteId));
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void enableAdminSwitch(boolean enable) {
        // Both branches switch the main activity's user mode and then ask it to check for an
        // admin-mode reload, in that order.
        if (enable) {
            SlitteActivity.getInstance().toggleMode(Globals.eUserModes.Admin);
            SlitteActivity.getInstance().checkReloadAdminModeTapp();
        } else {
            SlitteActivity.getInstance().toggleMode(Globals.eUserModes.User);
            SlitteActivity.getInstance().checkReloadAdminModeTapp();
        }
    }

    @Override
    public void changeBottomMenuItemIcon(int id, String image) {
        // Only the main activity has a bottom menu, so the call is ignored elsewhere.
        if (webView.getActivity() instanceof SlitteActivity) {
            ((SlitteActivity) webView.getActivity()).changeBottomMenuItemIcon(id, image);
        }
    }
}
