/*
 * Shows one external URL in a full-screen WebView with a themed toolbar, configured entirely from
 * intent extras, and closes through a slide-out animation whose end finishes the activity.
 * onCreate styles the toolbar and logo, reads the extras (title, color mode, main color, site id,
 * push opt-out, and the URL with an optional bearer token), then sets up the WebView. The nested
 * client counts each site's page visits in preferences, keyed by site id. On the second visit it
 * posts an event that the activity receives while resumed, and the activity then asks in a dialog
 * whether to enable push notifications for that site.
 */
package com.Renrivo.android.slitte.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.chayns.api.models.Image;
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.events.OnShowMyChaynsPushNotification;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class SimpleWebActivity extends BaseFragmentActivity {

    /**
     * Keys of the intent extras read in onCreate; INTENT_LOGIN is read only when the URL extra is
     * present.
     */
    public static final String INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE";
    public static final String INTENT_MAIN_COLOR = "INTENT_MAIN_COLOR";
    public static final String INTENT_EXTRA_URL_EXTERN = "INTENT_EXTRA_URL_EXTERN";
    public static final String INTENT_SITEID = "INTENT_SITEID";
    public static final String INTENT_COLOR_MODE = "INTENT_COLOR_MODE";
    public static final String INTENT_NOPUSHNOTIFICATION = "INTENT_NOPUSHNOTIFICATION";
    public static final String INTENT_LOGIN = "INTENT_LOGIN";

    WebView myWebView;
    String siteTitle;
    String mainColor;
    private ActionBarManager m_actionBarManager;
    /**
     * Slide-out animation whose end listener calls finish(), so the back button and the toolbar
     * close button both end the activity through it.
     */
    private Animation animHide;
    /**
     * Starts as LIGHT in onCreate and is changed only by the INTENT_COLOR_MODE extra; it selects
     * the text and background colors below.
     */
    ColorManager.MODE colorMode;
    /**
     * When true, the client never offers push notifications after the second visit.
     */
    boolean noPushNotification;
    /**
     * Holds the dialog's answer. It is reset to false each time the dialog is built, so dismissing
     * it without pressing a button counts as declining.
     */
    boolean enableNotifications;

    /**
     * Also serves as the preference key for the visit counter.
     */
    String siteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_webview);

        // On Android M and later the status bar takes the tapp background color; in LIGHT and PURE
        // modes the light status bar flag switches to dark icons so they stay visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ColorManager.getINSTANCE().getTappBackground());
            if (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.LIGHT || ColorManager.getINSTANCE().getMode() == ColorManager.MODE.PURE)
                findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        myWebView = (WebView) findViewById(R.id.myWebView);
        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        final ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        animHide = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);
        animHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.tbMain);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setCustomView(R.layout.toolbar_custom_layout);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundColor(ColorManager.getINSTANCE().getToolbar());

        ImageView appIcon = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbAppIcon);
        // Both sizes read the same dimension, so the app icon ends up square.
        int dimInPixelsIcon = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);
        int dimInPixelsLogo = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
        params.height = dimInPixelsLogo;
        params.width = dimInPixelsIcon;
        params.bottomMargin = 0;
        params.topMargin = 0;
        appIcon.setPadding(0, 0, 0, 0);
        appIcon.requestLayout();
        final TextView locationTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tvToolbarTitle);
        String selectedSite = SettingsManager.getINSTANCE().getLocationName();
        if (!TextUtils.isEmpty(selectedSite) && locationTextView != null)
            locationTextView.setText(selectedSite);


        final ImageView ivToolbarLogo = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.ivToolbarLogo);
        // This finds the same view as locationTextView, so the location name set above is the text
        // that gets hidden when a logo loads.
        final TextView tvToolbarTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tvToolbarTitle);

        // The logo is stored as Gson JSON in preferences; with no stored value, logo stays null
        // and the title branch below runs.
        String jsonImage = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACTIONBAR_LOGO_IMAGE_DATA", null);
        Image logo = null;
        if (jsonImage != null) {
            Gson gson = new Gson();
            logo = gson.fromJson(jsonImage, Image.class);
        }
        if (logo != null && logo.getUrl() != null && logo.getUrl().length() > 0) {
            // The timestamp goes into the query string, so url u with timestamp 42 becomes u?42,
            // and a new timestamp yields a different URL.
            final String url = logo.getUrl() + "?" + logo.getTimestamp();
            // post() runs the load later on the UI thread, after onCreate has returned. The logo
            // replaces the title only inside the loader callback.
            ivToolbarLogo.post(new Runnable() {
                @Override
                public void run() {
                    NewImageLoader.getINSTANCE().loadImage(url, ivToolbarLogo, new ICallback() {
                        @Override
                        public void callback() {
                            ivToolbarLogo.setVisibility(View.VISIBLE);
                            tvToolbarTitle.setVisibility(View.GONE);

                        }
                    });
                }
            });
        } else {
            ivToolbarLogo.post(new Runnable() {
                @Override
                public void run() {
                    ivToolbarLogo.setVisibility(View.GONE);
                    tvToolbarTitle.setVisibility(View.VISIBLE);

                }
            });
        }

        ImageView burgerOpen = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbBurgerOpen);
        ImageView burgerClosed = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbBurgerClosed);
        burgerOpen.setVisibility(View.GONE);
        burgerClosed.setVisibility(View.VISIBLE);
        // The close button starts the slide-out and hides the WebView; finish() follows when the
        // animation ends.
        burgerClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myWebView != null) {
                    myWebView.startAnimation(animHide);
                    myWebView.setVisibility(View.GONE);
                }
            }
        });

        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        colorMode = ColorManager.MODE.LIGHT;

        // Extras are handled by matching each key in the bundle, so a missing extra leaves its
        // field at the default.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                if (key.equals(INTENT_EXTRA_TITLE)) {
                    siteTitle = getIntent().getExtras().getString(key);
                }
                if (key.equals(INTENT_COLOR_MODE)) {
                    String mode = getIntent().getExtras().getString(key);
                    if (mode != null) {
                        // "1" gives DARK and "2" gives PURE; "0" and any other string give LIGHT,
                        // and a null value leaves the LIGHT default in place.
                        switch (mode) {
                            case "0":
                            default:
                                colorMode = ColorManager.MODE.LIGHT;
                                break;
                            case "1":
                                colorMode = ColorManager.MODE.DARK;
                                break;
                            case "2":
                                colorMode = ColorManager.MODE.PURE;
                                break;
                        }
                    }
                }
                if (key.equals(INTENT_MAIN_COLOR)) {
                    mainColor = getIntent().getExtras().getString(key);
                    // The tint comes from getBodyText, so it uses whatever colorMode holds when
                    // this key is reached.
                    drawable.setColorFilter(getBodyText(), PorterDuff.Mode.SRC_ATOP);
                }
                if (key.equals(INTENT_EXTRA_URL_EXTERN)) {
                    Map<String, String> map = new HashMap<String, String>();
                    // The Authorization header is added only when INTENT_LOGIN is true and a web
                    // token exists; getBoolean returns false when that extra is missing.
                    if (getIntent().getExtras().getBoolean(INTENT_LOGIN) && LoginManager.getInstance().getWebToken() != null) {
                        map.put("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
                    }
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
                    // Sets a fixed 300 ms for the slide-in, replacing the duration stored in the
                    // animation resource.
                    anim.setDuration(300);
                    myWebView.loadUrl(getIntent().getExtras().getString(key), map);
                    myWebView.startAnimation(anim);
                }
                if (key.equals(INTENT_SITEID)) {
                    siteId = getIntent().getExtras().getString(key);
                }
                if (key.equals(INTENT_NOPUSHNOTIFICATION)) {
                    noPushNotification = getIntent().getExtras().getBoolean(key);
                }

            }
        }
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Mixed-content mode exists only from API 21, which is why it is guarded.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(getFilesDir().getPath() + "/data/" + getPackageName() + "/databases/");
        webSettings.setDomStorageEnabled(true);
        // The app cache is capped at 1024 * 1024 * 8 = 8,388,608 bytes (8 MiB).
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setAppCachePath(SlitteApp.getAppContext().getCacheDir().getAbsolutePath());

        // A single client instance is made here, so its visit flags apply to this activity
        // instance only.
        myWebView.setWebViewClient(new MyWebViewClient());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on resume and unregistering on pause means the @Subscribe handler receives
        // events only while the activity is in the foreground.
        EventBus.getInstance().register(this);
        EventBus.getNotificationInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Otto throws when asked to unregister an object that is not registered, so the exception
        // is caught and logged instead of crashing the pause.
        try {
            EventBus.getInstance().unregister(this);
            EventBus.getNotificationInstance().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The back button steps back through WebView history first; only on the first page does it
        // start the slide-out that finishes the activity.
        if (myWebView != null && myWebView.canGoBack()) {
            myWebView.goBack();
        } else if (myWebView != null) {
            myWebView.startAnimation(animHide);
        }
    }

    /**
     * Picks a blend factor and base color for the mode: LIGHT uses 0.07 with white, DARK uses 0.1
     * with BACKGROUND10, and PURE keeps alpha 0 with white. It then passes these with the parsed
     * mainColor to calculateColor.
     */
    private int getTappBackground() {
        float alpha = 0;
        int primary = 0;
        switch (colorMode) {
            case LIGHT:
                alpha = 0.07f;
                primary = ColorManager.COLORS.WHITE.getColor();
                break;
            case DARK:
                alpha = 0.1f;
                primary = ColorManager.COLORS.BACKGROUND10.getColor();
                break;
            case PURE:
                primary = ColorManager.COLORS.WHITE.getColor();
                break;
        }
        return ColorManager.getINSTANCE().calculateColor(alpha, Color.parseColor(mainColor), primary);
    }


    /**
     * DARK gets the dark normal text color; every other mode, PURE included, gets the light one.
     */
    private int getBodyText() {
        switch (colorMode) {
            case LIGHT:
            default:
                return ColorManager.TEXT.LIGHT_NORMAL.getColor();
            case DARK:
                return ColorManager.TEXT.DARK_NORMAL.getColor();
        }
    }

    @Subscribe
    public void OnShowMyChaynsPushNotification(final OnShowMyChaynsPushNotification info) {
        if (info.getSiteId() != null) {
            Handler waitNoundBeforeShowPushNotificationDialog = new Handler();
            waitNoundBeforeShowPushNotificationDialog.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enableNotifications = false;
                    LayoutInflater li = LayoutInflater.from(SimpleWebActivity.this);
                    View promptsView = li.inflate(R.layout.bottom_notifications_dialog, null);

                    final AlertDialog alertDialog = new AlertDialog.Builder(SimpleWebActivity.this).setView(promptsView).setCancelable(true).create();

                    final TextView notificationsText = (TextView) promptsView.findViewById(R.id.notificationsText);
                    Button allowButton = (Button) promptsView.findViewById(R.id.notificationsAllow);
                    Button denyButton = (Button) promptsView.findViewById(R.id.notificationsDeny);

                    // The prompt begins with the site title taken from the intent, and a missing
                    // title extra makes it start with "null".
                    notificationsText.setText(siteTitle + " " + getResources().getString(R.string.STR_GET_NOTIFICATIONS));
                    notificationsText.setAlpha(0.54f);

                    allowButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enableNotifications = true;
                            alertDialog.dismiss();
                        }
                    });
                    denyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enableNotifications = false;
                            alertDialog.dismiss();
                        }
                    });

                    // Showing a dialog on a finishing activity can fail, so the dialog is skipped
                    // in that case; the dismiss listener then never fires and no choice is
                    // recorded.
                    if (!isFinishing()) {
                        alertDialog.show();
                    }

                    // The listener is attached after show() but still runs on any later dismiss,
                    // whether from a button, back or tapping outside.
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            MyChaynsPushContents pushContents = new MyChaynsPushContents();
                            pushContents.setEnabled(enableNotifications);
                            pushContents.setSiteId(info.getSiteId());
                            // The instance is not kept; the constructor receives the site id and
                            // the enabled flag.
                            new MyChaynsPushData(pushContents);
                        }
                    });

                }
            }, 1000);
        }
    }

    /**
     * Counts each site visit at most once per activity. isRedirected is true whenever a URL
     * override was reported after the latest page start, and visitCounted stops further counting
     * once a visit is recorded.
     */
    private class MyWebViewClient extends WebViewClient {

        boolean isRedirected;
        boolean visitCounted;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself; the flag only marks that a
            // navigation happened, so the current page finish is not counted.
            isRedirected = true;

            return false; // let the WebView load the URL itself
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new page start clears the flag, so a page that finishes with no override call
            // in between is treated as the landing page.
            isRedirected = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The first landing page is counted, and later pages in the same activity are ignored.
            if (!isRedirected && !visitCounted) {
                isRedirected = true;
                visitCounted = true;
                // A site with no stored count starts at 0; a stored 1 becomes 2 here and meets the
                // prompt condition, while a later 3 does not.
                int noOfVisists = Preferences.getPreference(SlitteApp.getAppContext(), siteId, 0);
                noOfVisists += 1;

                System.out.println("noOfVisits: " + noOfVisists + ", siteId:" + siteId);

                // offer push notifications on the second visit of a site
                if (noOfVisists == 2 && !noPushNotification) {
                    // Only sites without an existing push entry are offered. The 2000 ms delay
                    // here plus the 1000 ms in the event handler puts the dialog about 3 s after
                    // the page finishes, provided the activity is still resumed to receive the
                    // event.
                    if (!MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(siteId)) {
                        Handler waitTwoSecBeforeShowPushNotificationDialog = new Handler();
                        waitTwoSecBeforeShowPushNotificationDialog.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getInstance().post(new OnShowMyChaynsPushNotification(siteId));
                            }
                        }, 2000);
                    }
                }
                // The new count is saved whether or not a prompt was scheduled, so each activity
                // that finishes a landing page adds one.
                Preferences.setPreference(SlitteApp.getAppContext(), siteId, noOfVisists);
            }
        }
    }

}
