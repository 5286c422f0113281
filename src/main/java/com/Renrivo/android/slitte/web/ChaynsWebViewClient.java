/*
 * Controls page loading in the app's web views and routes the links they open. Links with the
 * chaynscall marker go to a request handler. Audio, video, dial, mail and non-web links become
 * Android intents, and http(s) links load in the view. While a page loads, the view stays hidden
 * behind a placeholder that shows the tab's icon; onPageFinished fades the placeholder out.
 * onReceivedError, or a 60-second timeout, shows a tap-to-retry screen instead. The flags
 * m_loadingStarted and m_errorWhileLoading carry each load's state from onPageStarted through
 * onPageFinished or onReceivedError. When caching is enabled, stored files answer resource
 * requests.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.IconTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.GlobalInformation;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.WebviewResource;
import com.Renrivo.android.slitte.events.OnLoadFromCacheCompleteEvent;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.ResourceManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class ChaynsWebViewClient extends WebViewClient {

    /**
     * Receives every URL that shouldOverrideUrlLoading recognises as a chaynscall.
     */
    private NewChaynsRequestHandler m_requestHandler;
    private Activity m_activity;
    /**
     * Placeholder shown over the web view while it loads or after a load fails; may be null. Its
     * three child views below are looked up once in the constructor and are null when it is null.
     */
    private View m_rlTappPlaceholderContainer;
    /**
     * One-shot flag set by setToClearHistory and consumed by the next doUpdateVisitedHistory call.
     */
    private boolean m_bToClearHistory = false;
    private IconTextView m_itvTappImage;
    private TextView m_tvTappError;
    private IconTextView m_itvTappErrorIcon;
    /**
     * Created on the constructing thread's looper, so both the kiosk reload and the long-load
     * timeout run on that thread.
     */
    private Handler m_reloadHandler;
    /**
     * True from onPageStarted until onPageFinished; the kiosk reload runnable reloads only while
     * this is still true, that is, while the page has not finished.
     */
    private boolean m_loadingStarted;
    private Runnable m_reloadRunnable;
    private Runnable m_longLoadRunnable;
    /**
     * Reset at each onPageStarted and set by onReceivedError or the timeout; onPageFinished then
     * keeps the view hidden and leaves the tab unmarked as loaded.
     */
    private boolean m_errorWhileLoading;
    /**
     * Static main-looper handler, reassigned by every constructor; WebViewResizer uses it to get
     * from its timer thread back to the UI thread.
     */
    static Handler UIHandler;

    public ChaynsWebViewClient(Activity activity, final ChaynsWebView webView, View tappPlaceholderContainer) {
        super();
        m_activity = activity;
        m_rlTappPlaceholderContainer = tappPlaceholderContainer;

        m_itvTappImage = (IconTextView) (m_rlTappPlaceholderContainer != null ? m_rlTappPlaceholderContainer.findViewById(R.id.itvTappBackground) : null);
        m_tvTappError = (TextView) (m_rlTappPlaceholderContainer != null ? m_rlTappPlaceholderContainer.findViewById(R.id.tvTappError) : null);
        m_itvTappErrorIcon = (IconTextView) (m_rlTappPlaceholderContainer != null ? m_rlTappPlaceholderContainer.findViewById(R.id.itvTappErrorIcon) : null);

        // The container's tag must be a Tab or null, otherwise this cast throws.
        Tab tab = (m_rlTappPlaceholderContainer != null ? (Tab) m_rlTappPlaceholderContainer.getTag() : null);
        if (tab != null) {
            if (m_itvTappImage != null) {
                m_itvTappImage.setText(IconManager.getINSTANCE().getFontAwesomeIcon(tab.getIcon()));
                // Tabs whose isChaynsIdTapp is true take a separate set of colours for the icon,
                // retry icon and error text.
                if (tab.isChaynsIdTapp()) {
                    m_itvTappImage.setTextColor(ColorManager.getINSTANCE().getChaynsIDTappIcon());
                } else {
                    m_itvTappImage.setTextColor(ColorManager.getINSTANCE().getTappIcon());
                }
            }

            if (m_itvTappErrorIcon != null) {
                // Retry icon that showErrorScreen fades in when a load fails.
                m_itvTappErrorIcon.setText("{fa-repeat}");
                if (tab.isChaynsIdTapp()) {
                    m_itvTappErrorIcon.setTextColor(ColorManager.getINSTANCE().getChaynsIDIcon());
                } else {
                    m_itvTappErrorIcon.setTextColor(ColorManager.getINSTANCE().getToolbar());
                }
            }
        }

        // The error text colour is set even without a tab; with no tab the subtitle colour is
        // used.
        if (m_tvTappError != null) {
            if ((tab != null && tab.isChaynsIdTapp())) {
                m_tvTappError.setTextColor(ColorManager.getINSTANCE().getBodyText());

            } else {
                m_tvTappError.setTextColor(ColorManager.getINSTANCE().getSubTitle());
            }
        }

        m_reloadHandler = new Handler(Looper.myLooper());

        //hide webview on init. show it after the onPageFinished is called
        webView.setVisibility(View.INVISIBLE);

        if (m_rlTappPlaceholderContainer != null) {
            m_rlTappPlaceholderContainer.setVisibility(View.VISIBLE);
        }

        m_requestHandler = new NewChaynsRequestHandler(activity, webView);

        // Content debugging is a process-wide WebView switch, so the preference affects every web
        // view in the app, not just this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && SlitteApp.canWebViewDebugging()) {
            if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_DEBUGGING", false))
                WebView.setWebContentsDebuggingEnabled(true);
            else
                WebView.setWebContentsDebuggingEnabled(false);
        }



        // Any exception from registration is swallowed so construction still finishes.
        try {
            EventBus.getInstance().register(this);
        } catch (Exception ex) {
        }

        // Runs before any request can reach getResource, which reads
        // ResourceManager.getINSTANCE().
        ResourceManager.Builder.build();
        UIHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.enter();
        Log.i("WebViewClient", "shouldOverrideUrlLoading: " + url);

        try {
            if (url.toLowerCase().contains("slitte://chaynscall") || url.toLowerCase().contains("chayns://chaynscall")) {
                m_requestHandler.chaynsCall(url);
                return true;
            } else if (url.toLowerCase().startsWith("slitte://")) {
                return true;
            } else if (url.contains(".mp3")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "audio/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                view.getContext().startActivity(intent);
                view.stopLoading();
                view.clearView();
                return true;
            } else if (url.contains(".mp4") || url.contains(".3gp")) {

                if (url.contains("facebook.com")) {
                    if (!url.contains("login.php")) {
                        url = url.substring(url.indexOf("!") + 1, url.length());

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(url), "video/*");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        view.getContext().startActivity(intent);
                        view.stopLoading();
                        view.clearView();
                        return true;
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    view.getContext().startActivity(intent);
                    view.stopLoading();
                    view.clearView();
                    return true;
                }
            } else if (url.startsWith("tel:")) {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            } else if (url.startsWith("mailto:")) {
                // Null recipient, cc, subject or body fields become empty arrays or strings, so no
                // extra is ever null; comma-separated addresses become separate entries.
                MailTo mailTo = MailTo.parse(url);
                Intent mailIntent = new Intent(Intent.ACTION_SEND);
                mailIntent.setType("text/plain");
                mailIntent.putExtra(Intent.EXTRA_EMAIL, mailTo.getTo() == null ? new String[]{} : mailTo.getTo().split(","));
                mailIntent.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? new String[]{} : mailTo.getCc().split(","));
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject() == null ? "" : mailTo.getSubject());
                mailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody() == null ? "" : mailTo.getBody());
                view.getContext().startActivity(mailIntent);
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
            } else {
                // Any other scheme goes to whichever app handles it; if none does, startActivity
                // throws and the catch below shows the toast.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
            Toast.makeText(view.getContext(), SlitteApp.getAppContext().getResources().getString(R.string.no_app_found_to_handle_this), Toast.LENGTH_LONG).show();
            return false;
        }

        return false;
    }

    @Override
    public void onPageStarted(final WebView webView, final String url, Bitmap favicon) {
        if (!SlitteActivity.getInstance().isAnimating)
            SlitteActivity.getInstance().hideWebviewScreenshot();

        Logger.enter();
        Log.i("WebViewClient", "onPageStarted: " + url);
        // Marks the load as running so a pending kiosk reload still fires if the page has not
        // finished.
        m_loadingStarted = true;

        final ChaynsWebView chaynsWebView = (ChaynsWebView) webView;
        chaynsWebView.setWebViewLoading(true);

        m_errorWhileLoading = false;

        // Removes the retry click listener that showErrorScreen may have set on an earlier
        // failure.
        if (m_rlTappPlaceholderContainer != null) {
            m_rlTappPlaceholderContainer.setOnClickListener(null);
        }

        // The tab is read from the web view's own tag here, not from the container's tag used in
        // the constructor.
        final Tab tab = webView.getTag() instanceof Tab ? (Tab) webView.getTag() : null;

        if (m_itvTappImage != null) {
            m_itvTappImage.setVisibility(View.VISIBLE);
        }
        if (m_itvTappImage != null && tab != null) {
            AlphaAnimation fadeAnimation = new AlphaAnimation(0f, 1f);
            fadeAnimation.setDuration(500);
            m_itvTappImage.startAnimation(fadeAnimation);

        }
        // The error text and retry icon from an earlier failure are hidden again at every start.
        if (m_tvTappError != null) {
            m_tvTappError.setVisibility(View.GONE);
        }
        if (m_itvTappErrorIcon != null) {
            m_itvTappErrorIcon.setVisibility(View.GONE);

        }

        // A restored view whose tab already loaded returns here after resetting the overlays,
        // skipping the placeholder, kiosk reload and timeout.
        if (chaynsWebView.isRestoredState() && tab != null && tab.isUrlLoaded())
            return;

        // Read before any changes; only LOAD_DEFAULT loads show the placeholder below, and
        // onPageFinished treats LOAD_CACHE_ONLY loads separately.
        int cacheMode = webView.getSettings().getCacheMode();
        if (tab != null) {
            tab.setUrlLoaded(false);
        }
        // The view resets only when the original URL differs, ignoring case; a reload of the same
        // URL keeps its state.
        if (webView.getOriginalUrl() != null && !webView.getOriginalUrl().equalsIgnoreCase(url)) {
            chaynsWebView.reset();
        }

        // Full-height mode follows "fullheight=1" anywhere in the URL, in any case; onPageFinished
        // skips the top padding for such pages.
        chaynsWebView.setFullHeight(url.toLowerCase().contains("fullheight=1"));

        if (m_activity != null && m_activity instanceof SlitteActivity) {
            //show actionbar
            ((SlitteActivity) m_activity).showActionBar();
        }

        // The "About" tab never shows the placeholder; other tabs hide the view behind it until
        // onPageFinished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && m_rlTappPlaceholderContainer != null && tab != null && cacheMode == WebSettings.LOAD_DEFAULT) {
            if (tab != null && tab.getName() != null && tab.getName().equalsIgnoreCase("About")) {
                m_rlTappPlaceholderContainer.setVisibility(View.GONE);
            } else {
                webView.setVisibility(View.INVISIBLE);
                m_rlTappPlaceholderContainer.setVisibility(View.VISIBLE);
            }
        }

        chaynsWebView.getChaynsCalls().hideFabButton();

        //open url in external browser
        if (url != null && tab != null && !TextUtils.isEmpty(tab.getBrowser()) && tab.getBrowser().toLowerCase().equals("extern")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            webView.getContext().startActivity(browserIntent);
            webView.stopLoading();
            webView.clearView();
        } else
            super.onPageStarted(webView, url, favicon);

        // Kiosk auto reload, interval in seconds times 1000. Example: 30 gives 30000 ms. Each
        // start replaces the previous pending reload. The tab's URL is preferred over the URL just
        // started.
        if (chaynsWebView.iamKioskMode() && SlitteApp.getAppModeSettings() != null && SlitteApp.getAppModeSettings().getAutomaticReload() > 0) {
            if (m_reloadRunnable != null)
                m_reloadHandler.removeCallbacks(m_reloadRunnable);

            final String tempURL = tab != null ? tab.getUrl() : url;

            m_reloadRunnable = new Runnable() {
                @Override
                public void run() {
                    if (m_loadingStarted)
                        ((ChaynsWebView) webView).loadUrl(tempURL);
                }
            };

            m_reloadHandler.postDelayed(m_reloadRunnable, SlitteApp.getAppModeSettings().getAutomaticReload() * 1000);
        }

        // Only one timeout is pending at a time. After 60000 ms (60 s) without onPageFinished or
        // onReceivedError cancelling it, the load is stopped and the error screen is shown.
        if (m_longLoadRunnable != null)
            m_reloadHandler.removeCallbacks(m_longLoadRunnable);

        m_longLoadRunnable = new Runnable() {
            @Override
            public void run() {

                m_errorWhileLoading = true;

                webView.stopLoading();

                showErrorScreen(webView);
            }
        };

        m_reloadHandler.postDelayed(m_longLoadRunnable, 60000);
    }

    /**
     * Object exposed to JavaScript that pads the page bottom so short pages can scroll past the
     * action bar. screenHeight ends up in dp: the pixel height is overwritten with heightPixels /
     * density. Example: 1920 px at density 3 gives 640.
     */
    public static class WebViewResizer {
        Context _context;
        float screenHeight = 0;
        ChaynsWebView chaynsWebView;

        public WebViewResizer(Context context, ChaynsWebView w) {
            _context = context;
            chaynsWebView = w;
            Display display = ((Activity) _context).getWindowManager()
                    .getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenHeight = size.y;
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) _context).getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            float density = _context.getResources().getDisplayMetrics().density;
            screenHeight = metrics.heightPixels / density;
        }

        @JavascriptInterface
        public void processHeight(String height) {
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    UIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int webviewHeight;
                            int bottomMargin = 0;
                            try {
                                webviewHeight = chaynsWebView.getContentHeight();
                                if (webviewHeight > ActionBarManager.getActionBarHeightForWebView()) {
                                    bottomMargin = (int) (screenHeight + ActionBarManager.getActionBarHeightForWebView() - webviewHeight);
                                    System.out.println("screenHeight: " + screenHeight + ", webviewHeight: " + webviewHeight + ", bottomPadding: " + bottomMargin);

                                    if (bottomMargin > 0) {
                                        chaynsWebView.loadUrl("javascript:(function() { document.body.style.cssText += 'padding-bottom:" + bottomMargin + "px !important';})()");
                                    }
                                }

                            } catch (NumberFormatException ex) {
                                Log.i("WebViewClient", "Could not parse webviewHeight " + ex);

                            }
                        }

                    });
                    // Cancelling after the single run ends the Timer's thread.
                    t.cancel();
                }
            }, 1000);
        }
    }

    /**
     * Appends bottom padding equal to the action bar height. "+=" keeps existing inline styles,
     * and !important overrides stylesheet rules.
     */
    public void injectFooter(IChaynsWebView webView) {
        webView.loadUrl("javascript:(function() { document.body.style.cssText += 'padding-bottom:"
                + ActionBarManager.getActionBarHeightForWebView() + "px !important';})()");
    }

    @Override
    public void onPageFinished(final WebView webView, String url) {
        Logger.enter();
        Log.i("WebViewClient", "onPageFinished: " + url);
        // Cleared so a kiosk reload that fires later does not reload a page that has finished.
        m_loadingStarted = false;

        final ChaynsWebView chaynsWebView = (ChaynsWebView) webView;
        chaynsWebView.setWebViewLoading(false);

        final Tab tab = webView.getTag() instanceof Tab ? (Tab) webView.getTag() : null;

        // Top padding of the action bar height, injected before the restored-state return so
        // restored pages get it as well.
        if (tab != null && tab.isInjectHeader() && !chaynsWebView.isFullHeight()) {
            int actionbarHeight = ActionBarManager.getActionBarHeightForWebView();
            Log.i("ChaynsWebViewClient", "inject padding: " + actionbarHeight);
            webView.loadUrl("javascript:(function() { document.body.style.cssText += 'padding-top:" + actionbarHeight + "px !important';})()");
        }

        // A restored view whose tab already loaded only clears the restored flag; placeholder,
        // visibility and timeout stay as they are.
        if (chaynsWebView.isRestoredState()) {
            if (tab != null && tab.isUrlLoaded()) {
                chaynsWebView.setIsRestoredState(false);
                return;
            }
        }

        chaynsWebView.setIsRestoredState(false);

        // onPageStarted's early return for restored views depends on this flag, so it is set only
        // after an error-free load.
        if (tab != null) {
            if (!m_errorWhileLoading)
                tab.setUrlLoaded(true);
        }

        if (tab != null && tab.isInjectHeader() && !chaynsWebView.isFullHeight()) {
            int actionbarHeight = ActionBarManager.getActionBarHeightForWebView();
            ActionBarManager.getActionBarHeightForWebView();
            Log.i("ChaynsWebViewClient", "inject padding: " + actionbarHeight);
            webView.loadUrl("javascript:(function() { document.body.style.cssText + 'padding-top:" + actionbarHeight + "px !important;'})()");
        }

        int cacheMode = webView.getSettings().getCacheMode();
        // After an error the view stays invisible behind the error screen and the timeout is not
        // cancelled here.
        if (!m_errorWhileLoading) {
            webView.setVisibility(View.VISIBLE);

            if (m_longLoadRunnable != null)
                m_reloadHandler.removeCallbacks(m_longLoadRunnable);
        }

        // Cross-fade: the placeholder fades out over 250 ms and is set GONE when that ends, while
        // the view fades in over 500 ms. Skipped for cache-only loads, the "About" tab, loads with
        // no tab, or a placeholder already gone.
        if (!m_errorWhileLoading
                && m_rlTappPlaceholderContainer != null
                && cacheMode != WebSettings.LOAD_CACHE_ONLY
                && tab != null
                && (tab.getName() == null
                || !tab.getName().equalsIgnoreCase("About"))
                && m_rlTappPlaceholderContainer.getVisibility() != View.GONE) {

            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
            alphaAnimation.setDuration(250);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    m_rlTappPlaceholderContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            m_rlTappPlaceholderContainer.startAnimation(alphaAnimation);

            alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(500);
            webView.startAnimation(alphaAnimation);
        }

        // Focus and the "onLoad" visibility notice are only sent when the device has a network
        // connection.
        if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
            super.onPageFinished(webView, url);

            webView.requestFocus(View.FOCUS_DOWN);

            if (webView instanceof ChaynsWebView)
                chaynsWebView.getChaynsCalls().tappVisibilityChanged("onLoad", "onFocus");
        }

        if (cacheMode == WebSettings.LOAD_CACHE_ONLY && webView instanceof ChaynsWebView)
            chaynsWebView.onLoadFromCacheComplete(new OnLoadFromCacheCompleteEvent(url, webView));

        // Calls the page's ChaynsDocumentReady with the tab's global information as its argument.
        if (webView instanceof ChaynsWebView && chaynsWebView.isSendDocumentReady()) {
            webView.loadUrl("javascript:ChaynsDocumentReady(" + GlobalInformation.getGlobalInformation(tab).toString() + ")");
        }

        // History is cleared once, after the page that requested it has finished.
        if (webView instanceof ChaynsWebView && chaynsWebView.isClearHistory()) {
            webView.clearHistory();
            chaynsWebView.setClearHistory(false);
        }

        // A callback stored for this tab's ID is called once and then removed, so later loads do
        // not repeat it.
        if (tab != null && SlitteApp.getTappCallbacks(tab.getTappID()) != null) {
            webView.loadUrl("javascript:" + SlitteApp.getTappCallbacks(tab.getTappID()) + "()");
            SlitteApp.removeTappCallbacks(tab.getTappID());
        }
    }

    @Override
    public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
        Logger.enter();
        Log.i("WebViewClient", "onReceivedError: " + failingUrl + " message: " + description);

        // Makes onPageFinished keep the view hidden and leave the tab unmarked as loaded.
        m_errorWhileLoading = true;

        // Cancels the timeout so it cannot show the error screen a second time.
        if (m_longLoadRunnable != null)
            m_reloadHandler.removeCallbacks(m_longLoadRunnable);

        showErrorScreen(webView);

        webView.stopLoading();
        webView.clearView();

        final Tab tab = webView.getTag() instanceof Tab ? (Tab) webView.getTag() : null;
        // Keeps the restored-state shortcut in onPageStarted from skipping the next load of this
        // tab.
        if (tab != null) tab.setUrlLoaded(false);
    }

    /**
     * Does nothing without a container. It shows the error text and retry icon and fades the tab
     * icon out. Tapping the container fades the error views out over 500 ms, then reloads the
     * tab's URL, not the failing URL. onPageStarted removes the listener and shows the icon again.
     */
    private void showErrorScreen(final WebView webView) {

        if (m_rlTappPlaceholderContainer != null) {

            m_rlTappPlaceholderContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 0f);
                    fadeAnimation.setDuration(500);
                    fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            m_itvTappErrorIcon.setVisibility(View.GONE);
                            m_tvTappError.setVisibility(View.GONE);
                            Tab tab = (Tab) webView.getTag();
                            if (tab != null) {
                                webView.loadUrl(tab.getUrl());
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    m_itvTappErrorIcon.startAnimation(fadeAnimation);
                    m_tvTappError.startAnimation(fadeAnimation);
                }
            });

            // Made visible before the fade-in starts, otherwise the animation would run on hidden
            // views.
            m_tvTappError.setVisibility(View.VISIBLE);
            m_itvTappErrorIcon.setVisibility(View.VISIBLE);

            AlphaAnimation fadeAnimation = new AlphaAnimation(0f, 1f);
            fadeAnimation.setDuration(500);
            m_itvTappErrorIcon.startAnimation(fadeAnimation);
            m_tvTappError.startAnimation(fadeAnimation);
            fadeAnimation = new AlphaAnimation(1f, 0f);
            fadeAnimation.setDuration(500);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    m_itvTappImage.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            m_itvTappImage.startAnimation(fadeAnimation);
        }

    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        Logger.enter();
        if (!m_bToClearHistory)
            super.doUpdateVisitedHistory(webView, url, isReload);
        else {
            m_bToClearHistory = false;
            webView.clearHistory();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Tab tab = view.getTag() instanceof Tab ? (Tab) view.getTag() : null;

        if (SettingsManager.getINSTANCE().isResourceCaching() && (tab != null && tab.isResourceCaching())) {
            WebResourceResponse response = getResource(url);
            if (response != null) {
                return response;
            }
        }

        return null;
    }

    /**
     * Arms the one-shot history clear done by doUpdateVisitedHistory.
     */
    public void setToClearHistory() {
        m_bToClearHistory = true;
    }

    private WebResourceResponse getResource(String url) {

        WebviewResource resource = ResourceManager.getINSTANCE().getResource(url);

        if (resource != null) {
            InputStream inputStream = FileManager.getInputStream(FileManager.getAppPath(SlitteApp.getAppContext()) + "/resources/webview/" + resource.getId());

            if (inputStream != null) {
                return new WebResourceResponse(
                        resource.getMimeType(),
                        resource.getEncoding() != null ? resource.getEncoding() : "UTF-8",
                        inputStream);
            }
        }

        return null;
    }

}
