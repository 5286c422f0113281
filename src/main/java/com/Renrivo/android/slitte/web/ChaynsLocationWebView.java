/*
 * A WebView that hosts chayns pages. Its constructor sets up JavaScript, zoom, storage,
 * geolocation and a custom user agent. It then builds a ChaynsCallsImpl (chaynsWebView) and a
 * ChaynsCalls dispatcher from the factory list, and attaches call interfaces to them. Results from
 * the app's Otto event buses (NFC, pro card, picture choice, file upload) are forwarded to the
 * callbacks a page registered on chaynsWebView; QR, picture and file-upload callbacks are removed
 * after one use. It joins the buses in the constructor and onResume, and leaves them in onPause
 * and destroy.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.Renrivo.android.chayns.calls.ChaynsCalls;
import com.Renrivo.android.chayns.calls.ChaynsLocationCallsInterface;
import com.Renrivo.android.chayns.calls.PaymentCallsInterface;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.BaseFragmentWebActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent;
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsBluetoothFactory;
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory;
import com.Renrivo.android.slitte.web.call.ChaynsLoginFactory;
import com.Renrivo.android.slitte.web.call.ChaynsNFCFactory;
import com.Renrivo.android.slitte.web.call.ChaynsPaymentFactory;
import com.Renrivo.android.slitte.web.call.ChaynsQRCodeFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ChaynsLocationWebView extends WebView {
    ChaynsCalls mChaynsCalls;
    PaymentCallsInterface mPaymentCallsInterface;
    IChaynsWebView chaynsWebView;



    public ChaynsLocationWebView(Context context) {
        super(context);
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);

        String userAgent = webSettings.getUserAgentString();
        PackageManager pm = context.getPackageManager();
        int major = 0;
        // A failed lookup of the system WebView package is caught and logged, leaving major at 0.
        try {
            PackageInfo pInfo = pm.getPackageInfo("com.google.android.webview",0);
            major = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }


        int mySiteId = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
        String mySiteIdString = SlitteApp.getAppContext().getString(R.string.site_id1) + "-" + SlitteApp.getAppContext().getString(R.string.site_id2);
        String versionCode = String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext()));
        // Site id 378 gets the token " mychayns/" and every other id gets " chayns/".
        if (mySiteId == 378)
            userAgent = userAgent + " mychayns/";
        else
            userAgent = userAgent + " chayns/";

        // With app version code 1234, site id 5 and the two site id strings "a" and "b", the agent
        // ends in " chayns/1234 (Web; 5; a-b)".
        userAgent = userAgent + versionCode  + " (Web; " + mySiteId + "; " + mySiteIdString  + ")" ;


        webSettings.setUserAgentString(userAgent);
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // Plugin state is set three times in this constructor; the last call, ON, is the one in
        // effect.
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(context.getFilesDir().getPath() + "/data/" + context.getPackageName()+ "/databases/");
        webSettings.setDomStorageEnabled(true);
        // The app cache is capped at 1024 * 1024 * 8 = 8,388,608 bytes.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setAppCachePath(SlitteApp.getAppContext().getCacheDir().getAbsolutePath());
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // getContext() must be an Activity, or the cast throws ClassCastException. No tag has been
        // set yet during construction, so the Tab passed here is null. chaynsWebView must exist
        // before initFactories runs, because every factory captures it.
        chaynsWebView = new ChaynsCallsImpl(this, (Activity) getContext(), (Tab)getTag(), null, null);
        mChaynsCalls = new ChaynsCalls(initFactories());
        new ChaynsLocationCallsInterface(mChaynsCalls, chaynsWebView);
        mPaymentCallsInterface = new PaymentCallsInterface(mChaynsCalls, chaynsWebView);



        // Only the main bus is joined here; the notification bus is joined in onResume.
        EventBus.getInstance().register(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Otto throws when unregistering an object that is not registered, so this call is wrapped
        // in case the view never joined the notification bus.
        try{
            EventBus.getNotificationInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getInstance().unregister(this);

    }

    /**
     * Builds the handler objects given to ChaynsCalls, each bound to chaynsWebView; the UI factory
     * is told it serves a location web view.
     */
    public ArrayList<Object> initFactories() {
        ArrayList<Object> factories = new ArrayList<Object>();
        ChaynsBluetoothFactory bleFactory = new ChaynsBluetoothFactory(chaynsWebView);
        factories.add(bleFactory);
        ChaynsNFCFactory nfcFactory = new ChaynsNFCFactory(chaynsWebView);
        factories.add(nfcFactory);
        ChaynsQRCodeFactory qrCodeFactory = new ChaynsQRCodeFactory(chaynsWebView);
        factories.add(qrCodeFactory);
        ChaynsUIFactory uiFactory = new ChaynsUIFactory(chaynsWebView, ChaynsUIFactory.WebviewType.CHAYNSLOCATION_WEBVIEW);
        factories.add(uiFactory);
        ChaynsDataFactory dataFactory = new ChaynsDataFactory(chaynsWebView);
        factories.add(dataFactory);
        ChaynsPaymentFactory paymentFactory = new ChaynsPaymentFactory(chaynsWebView);
        factories.add(paymentFactory);
        ChaynsLoginFactory loginFactory = new ChaynsLoginFactory(chaynsWebView);
        factories.add(loginFactory);
        ChaynsUIActionFactory uiActionFactory = new ChaynsUIActionFactory(chaynsWebView);
        factories.add(uiActionFactory);
        return factories;
    }


    /**
     * Chrome client for full-screen custom views: mTempCustomView is the view currently shown, and
     * its presence is what isCustomViewActive reports.
     */
    public class ChaynsLocationWebChromeClient extends WebChromeClient {

        private View mVideoProgressView;
        private WebChromeClient.CustomViewCallback mCallback;
        private FrameLayout customViewContainer;
        private View mTempCustomView;

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // With no custom view showing there is nothing to tear down, so the action bar and
            // callback are left alone.
            if (mTempCustomView == null)
                return;

            if (customViewContainer != null) {
                customViewContainer.setVisibility(View.GONE);
                mTempCustomView.setVisibility(View.GONE);
                customViewContainer.removeView(mTempCustomView);
            }
            // The action bar is shown again only when the hosting activity is a
            // BaseFragmentWebActivity that has one.
            if (chaynsWebView.getActivity() instanceof BaseFragmentWebActivity && ((BaseFragmentWebActivity) chaynsWebView.getActivity()).getSupportActionBar() != null)
                ((BaseFragmentWebActivity) chaynsWebView.getActivity()).getSupportActionBar().show();
            mTempCustomView = null;
            mCallback.onCustomViewHidden();
        }

        @Override
        public View getVideoLoadingProgressView() {

            // The progress view is inflated once on first use and reused afterwards.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return mVideoProgressView;
        }

        public boolean isCustomViewActive() {
            if (mTempCustomView != null)
                return true;
            return false;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Returning null leaves the poster choice to the WebView's default.
            return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each bus is left in its own try block, so a failure on one (Otto throws for an object
        // that is not registered) still lets the other be left.
        try{
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            EventBus.getNotificationInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Joins both buses again when the view resumes.
        EventBus.getInstance().register(this);
        EventBus.getNotificationInstance().register(this);
    }

    public void fireQRCodeResult(String result) {
        // The QR callback fires once and is then removed, so a later result is dropped until a
        // page registers again.
        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.QR_CODE)) {
            chaynsWebView.getCallback(ChaynsWebViewCallback.QR_CODE).callback(result);
            chaynsWebView.removeCallback(ChaynsWebViewCallback.QR_CODE);
        }
    }

    @Subscribe
    public void onNFCCardRecognitionEvent(OnNFCCardRecognitionEvent event)
    {
        // The recognition callback is not removed, so it receives every NFC event while
        // registered.
        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION))
        {
            chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_RECOGNITION).callback(event);
        }

        // A disconnect event with a pending silent-disconnect callback hands that callback to the
        // app under the tab's tapp id and clears it here. Every other case, including a null
        // event, removes the callbacks stored for that tapp id.
        if (chaynsWebView.getNFCSilentDisconnectCallback() != null && event != null && !event.isConnected())
        {
            if (getTag() != null && getTag() instanceof Tab){

                Tab _tab = (Tab) getTag();
                if (_tab != null) {

                    SlitteApp.addTappCallback(_tab.getTappID(), chaynsWebView.getNFCSilentDisconnectCallback());
                    chaynsWebView.setNFCSilentDisconnectCallback(null);
                }
            }

        }
        else{
            if (getTag() != null && getTag() instanceof Tab) {

                Tab _tab = (Tab) getTag();
                if (_tab != null) {
                    SlitteApp.removeTappCallbacks(_tab.getTappID());
                }

            }
        }
    }

    @Subscribe
    public void onProCard(final OnProCardEvent _event) {
        Logger.enter();
        // With no activity the event is dropped; otherwise the callbacks run on the UI thread.
        if (chaynsWebView.getActivity() != null)
            chaynsWebView.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID) || chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID)) {
                        // If the event has an account, NFC_PERSONID gets the person id. Otherwise
                        // NFC_PERSONID gets the RFID, or "" when the event or its RFID is null.
                        // Example: an event with an account and RFID "X", with both callbacks
                        // registered, sends the person id to NFC_PERSONID and "X" to NFC_RFID.
                        if (_event != null && _event.getAccount() != null) {
                            if (chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID)){
                                chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_PERSONID).callback(_event.getAccount().getPersonId());
                            }
                        } else {
                            String rfid = "";
                            if (_event != null && _event.getRFID() != null)
                                rfid = _event.getRFID();
                            if (chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID)){

                                chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_PERSONID).callback(rfid);
                            }

                        }

                    }
                    // NFC_RFID is served independently of the branch above. Neither NFC callback
                    // is removed, so both keep receiving cards.
                    if (chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID)) {
                        String rfid = "";
                        if (_event != null && _event.getRFID() != null)
                            rfid = _event.getRFID();
                        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID) ){

                            chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_RFID).callback(rfid);
                        }
                    }
                }
            });
    }


    /**
     * True when either the person-id or the RFID callback is registered.
     */
    public boolean isNFCEnabled()
    {
        return chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID)
                || chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID);
    }

    public boolean isNFCRecognitionOn(){
        return chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION);
    }

    public boolean isNFCRfidCallbackOn () {
        return chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID);
    }

    public boolean isNFCPersonIDCallbackOn() { return chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID); }

    /**
     * Returns the IChaynsWebView implementation, not the ChaynsCalls dispatcher.
     */
    public IChaynsWebView getChaynsCalls()
    {
        return chaynsWebView;
    }

    @Subscribe
    public void onChoosePictureEvent(final OnChoosePictureEvent _event) {
        chaynsWebView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The upload-image callback fires once and is removed; the choose-picture flag is
                // cleared even when no callback was registered.
                if (chaynsWebView.hasCallback(ChaynsWebViewCallback.UPLOAD_IMAGE)) {
                    chaynsWebView.getCallback(ChaynsWebViewCallback.UPLOAD_IMAGE).callback(_event.getURL());
                    chaynsWebView.removeCallback(ChaynsWebViewCallback.UPLOAD_IMAGE);

                }
                chaynsWebView.setIsChoosePicture(false);
            }
        });
    }

    @Subscribe
    public void onFileUploadResultEvent(final OnFileUploadResultEvent event) {

        // Null events are ignored. The upload server URL is cleared only when a file-chooser
        // callback was waiting and has been answered.
        if (event != null) {
            chaynsWebView.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chaynsWebView.hasCallback(ChaynsWebViewCallback.FILE_CHOOSER)) {
                        chaynsWebView.getCallback(ChaynsWebViewCallback.FILE_CHOOSER).callback(event.getResponse());
                        chaynsWebView.removeCallback(ChaynsWebViewCallback.FILE_CHOOSER);
                        chaynsWebView.setFileUploadServerUrl(null);

                    }

                }
            });
        }
    }

}
