/*
 * Hosts the main screen and reacts to bus events for NFC tags, audio stream state, file chooser
 * callbacks and an automated screenshot run. An NFC event goes either to the chayns site web view,
 * when that view is shown, or to the current NewURLFragment's web view. That web view's flags
 * decide whether a recognition service is started, an RFID is posted, or the tag is resolved to an
 * account and announced. The audio handlers keep the play/stop button's icon and visibility in
 * step with the stream URL, the Wi-Fi-only preference and the global play state, while selfie
 * events, once two have arrived, start a timed handler sequence that captures the root view, opens
 * the drawer and then opens settings.
 */
package com.Renrivo.android.slitte;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnTakeASelfie;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SlitteActivity extends BaseFragmentActivity implements
        IClientVersionChecker, BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface, BaseFragmentActivity.IActivityResult,
        NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    /**
     * Opened at the END edge by the screenshot run, so it must be assigned before that run reaches
     * its drawer step.
     */
    public DrawerLayout m_DrawerLayout;

    /**
     * Play/stop stream button; every use null-checks it, and when it is null the visibility
     * preference is left untouched too, because both writes sit inside the same check.
     */
    private ImageView m_miPlayStream;

    /**
     * Drives the delayed selfie and screenshot steps; it starts null here, so it has to be
     * assigned before an OnTakeASelfie event arrives.
     */
    private Handler m_handler = null;

    /**
     * Latest upload callback handed over by an OnFileChooserEvent; each new event replaces it.
     */
    private ValueCallback<Uri> m_uploadMessage = null;

    private Uri m_uploadImageUri = null;

    /**
     * Selfie state: 0 and 1 count received events, 2 means ready, and 3 means the screenshot run
     * has started; events never raise it past 2, so the run starts at most once.
     */
    private int m_takeASelfieEventFired = 0;
    /**
     * Shared singleton that supplies the current fragment for NFC routing and the root view
     * captured in screenshots.
     */
    private BaseNavigationManager m_navigationManager = BaseNavigationManager
            .getINSTANCE();

    /**
     * The chayns site view and its web view; when both are set and the view is on screen, NFC
     * events go to this web view before any fragment.
     */
    private android.view.View vChaynsSite;
    private ChaynsLocationWebView webviewChaynsSite;

    /**
     * Returns true only when the intent carries one of the three NFC discovery actions and the
     * fragment is a NewURLFragment whose web view has NFC enabled; every other case, including a
     * null intent or fragment, returns false with no side effects. With _onlyNotification true the
     * phone does not vibrate and no OnProCardEvent is posted, so only the notification appears.
     */
    private boolean checkIntentAndInitNewCard(Intent intent,
            boolean _onlyNotification, Fragment fragment) {
        Logger.enter();
        if (intent != null) {
            if (fragment instanceof NewURLFragment) {
                NewURLFragment urlFragment = (NewURLFragment) fragment;
                if(urlFragment.getWebView() != null){
                    if (urlFragment.getWebView().isNFCEnabled()) {
                    String action = intent.getAction();
                    if ((NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                            || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED
                            .equals(action))) {

                        if (!_onlyNotification) {
                            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            // Pattern is a 0 ms delay, then 150 ms on, 100 off, 150 on, 100 off;
                            // the -1 plays it once without repeating.
                            v.vibrate(new long[] { 0, 150, 100, 150, 100 }, -1);
                        }

                        NFCReader nfcReader = new NFCReader();
                        final String nfcID = nfcReader
                                .getDataFromIntent(intent);
                        Logger.e("NFC ID:" + nfcID);
                        // The lookup runs on the caller's thread, a background task when called
                        // from onNFCReceivedFromService; only the user-facing results are moved to
                        // the main thread below.
                        final Account account = AccountManager.getInstance().loadAccountForRFID(
                                nfcID);

                        // A null account produces the "not found" message; otherwise the person ID
                        // is formatted into the recognized message, so person 1234 fills the
                        // placeholder with "1234".
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (account == null) {
                                    EventBus.getNotificationInstance()
                                            .post(new OnShowNotificationEvent(
                                                    SlitteApp
                                                            .getAppContext()
                                                            .getString(
                                                                    R.string.no_account_with_this_card_found)));
                                } else {
                                    EventBus.getNotificationInstance()
                                            .post(new OnShowNotificationEvent(
                                                    String.format(
                                                            SlitteApp
                                                                    .getAppContext()
                                                                    .getString(
                                                                            R.string.this_card_with_is_reconized),
                                                            account.getPersonId()
                                                                    + "")));
                                }

                                if (!_onlyNotification) {
                                    // The event carries the looked-up account even when it is
                                    // null.
                                    EventBus.getInstance().post(
                                            new OnProCardEvent(account));
                                }
                            }
                        });

                        return true;
                    }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Captures the current fragment on the posting thread, then decides in a background task. The
     * chayns site web view wins when it and its view exist and the view is shown; otherwise a
     * current NewURLFragment's web view is used. In either, recognition mode hands the raw intent
     * to NFCRecognitionCheckService and stops; otherwise RFID callback mode posts the tag read by
     * NFCManager, and person ID callback mode resolves the tag to an account with vibration.
     */
    @Subscribe
    public void onNFCReceivedFromService(OnNFCReceivedFromSystemIntentEvent _event){
        final Fragment currentFragment = m_navigationManager.getCurrentFragment();
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.isShown()) {
                    if (webviewChaynsSite.isNFCRecognitionOn()) { 
                        // The service receives the tag intent plus the web view's configured
                        // recognition interval and vibrate setting as extras.
                        Intent serviceIntent = new Intent(SlitteApp.getAppContext(), NFCRecognitionCheckService.class);
                        serviceIntent.putExtra("INTENT_EXTRA_NFC_DATA", _event.getIntent());
                        serviceIntent.putExtra("INTENT_EXTRA_INTERVAL", webviewChaynsSite.getChaynsCalls().getNFCRecognitionInterval());
                        serviceIntent.putExtra("INTENT_EXTRA_VIBRATE", webviewChaynsSite.getChaynsCalls().getNFCRecognitionVibrate());
                        // A failure to start the service is only printed; the intent is still
                        // cleared and handling ends.
                        try {
                            SlitteApp.getAppContext().startService(serviceIntent);
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        // Clears the activity's intent so a later getIntent() no longer returns
                        // this tag intent.
                        setIntent(null);
                        return;
                    }
                    else{
                        if (webviewChaynsSite.isNFCRfidCallbackOn()) {
                            String tag = NFCManager.getInstance().getRFID(
                                    _event.getIntent(), true);
                            // Posting the RFID does not end the handling; the person ID check
                            // below can still run for the same tag.
                            EventBus.getInstance().post(new OnProCardEvent(tag));
                        }
                        if (webviewChaynsSite.isNFCPersonIDCallbackOn()) {
                            // Reaches an account only when currentFragment is a NewURLFragment
                            // with NFC enabled, since checkIntentAndInitNewCard checks that
                            // itself.
                            checkIntentAndInitNewCard(_event.getIntent(), false,
                                    currentFragment);
                            setIntent(null);
                            return;
                        }
                        setIntent(null);
                    }
                }
                else if(currentFragment instanceof NewURLFragment){
                    NewURLFragment newUrlFragment = (NewURLFragment) currentFragment;
                    if (newUrlFragment.getWebView() != null) {
                        if (newUrlFragment.getWebView().isNFCRecognitionOn()) {
                            Intent serviceIntent = new Intent(SlitteApp.getAppContext(), NFCRecognitionCheckService.class);
                            serviceIntent.putExtra("INTENT_EXTRA_NFC_DATA", _event.getIntent());
                            serviceIntent.putExtra("INTENT_EXTRA_INTERVAL", newUrlFragment.getWebView().getChaynsCalls().getNFCRecognitionInterval());
                            serviceIntent.putExtra("INTENT_EXTRA_VIBRATE", newUrlFragment.getWebView().getChaynsCalls().getNFCRecognitionVibrate());
                            try {
                                SlitteApp.getAppContext().startService(serviceIntent);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                            setIntent(null);
                            return;
                        }
                        else{
                            if (newUrlFragment.getWebView().isNFCRfidCallbackOn()) {
                                String tag = NFCManager.getInstance().getRFID(
                                        _event.getIntent(), true);
                                EventBus.getInstance().post(new OnProCardEvent(tag));
                            }
                            if (newUrlFragment.getWebView().isNFCPersonIDCallbackOn()) {
                                checkIntentAndInitNewCard(_event.getIntent(), false,
                                        currentFragment);
                                setIntent(null);
                                return;
                            }
                        }
                    }
                    setIntent(null);
                }
                
                checkIntentAndInitNewCard(_event.getIntent(), true,
                        null);
                setIntent(null);
            }
        });
    }

    /**
     * setIntent runs before super, so getIntent() inside and after this method already returns the
     * new intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Logger.enter();
        setIntent(intent);
        super.onNewIntent(intent);

        if (intent != null) {
            // Drop the intercom notification type from the splash notification intent
            if (getIntent() != null
                    && getIntent().getAction() != null
                    && getIntent().getAction().equals(
                            "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION")) {
                if (getIntent().hasExtra("type")) {
                    // The match ignores case, so "intercomnoti" is removed as well; any other type
                    // value stays on the intent.
                    if (getIntent().getStringExtra("type").equalsIgnoreCase(
                            "IntercomNoti")) {
                        getIntent().removeExtra("type");
                    }
                }
            }

            if (intent.hasExtra("jsonPush")) {
                Gson gson = new Gson();
                JsonPushKeyModel model = gson.fromJson(
                        intent.getStringExtra("jsonPush"),
                        JsonPushKeyModel.class);
            }
        }
    }

    /**
     * Each event raises the counter until it reaches 2 and schedules a check 5 s later; the first
     * check that finds exactly 2 sets it to 3 and starts the run. Trace: event one gives 1 and its
     * check does nothing; event two gives 2 and a pending check starts the run; later events leave
     * 3 in place, so their checks never match.
     */
    @Subscribe
    public void onTakeASelfie(OnTakeASelfie selfie) {
        Logger.enter();
        if (m_takeASelfieEventFired < 2)
            m_takeASelfieEventFired++;
        // call with a delay to make a screenshot
        m_handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (m_takeASelfieEventFired == 2) {
                    m_takeASelfieEventFired = 3; // 3 marks the screenshots as started
                    takeScreenshots();
                }

            }
        }, 5000);
    }

    /**
     * Timeline: 1 s after the call screenshot 1 is written; the two inner delays count from when
     * that capture finishes, so the drawer opens about 2 s later and about 7 s later screenshot 2
     * is taken with the drawer open, after which settings slides in from the right.
     */
    private void takeScreenshots() {
        Logger.enter();
        m_handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                takeScreenshot(1);
                // Open the drawer menu
                m_handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The drawer call is posted to the UI thread explicitly, whatever thread
                        // the handler runs on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_DrawerLayout.openDrawer(Gravity.END);
                            }
                        });

                    }
                }, 2000);
                // Second screenshot, then start settings
                m_handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        takeScreenshot(2);
                        startActivity(new Intent(SlitteActivity.this,
                                SlittePreferenceActivity.class));
                        overridePendingTransition(
                                R.anim.slide_in_from_right,
                                R.anim.slide_out_to_left);
                    }
                }, 7000);
            }
        }, 1000);
    }

    /**
     * Writes two PNGs named after the location with _nr as suffix: the root view as drawn, and a
     * composite of that view with the buttonbar drawable beneath it, scaled to 480x800 and saved
     * with a further suffix. Only the first file is passed to the media scanner.
     */
    private void takeScreenshot(final int _nr) {
        Logger.enter();

        // create bitmap screen capture

        String folder = "/sdcard/";
        // Emulator runs write to the shared screenshots folder, devices to the storage root path.
        if (SlitteApp.isEmulator()) {
            folder = "/mnt/shared/Screenshots/";
        }

        View rootView = m_navigationManager.getRootView();
        // The black background fills any transparent areas of the captured view.
        rootView.setBackgroundColor(Color.BLACK);
        // The drawing cache must be on for getDrawingCache to return a bitmap; it is turned off
        // again after the bitmaps are recycled.
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = rootView.getDrawingCache();
        String locationName = SlitteApp.getAppContext()
                .getString(R.string.location_name);
        // Cleans the location name so it can form part of the file name.
        locationName = StaticMethods.removeInvalidCharsForScreenshots(locationName);
        File imageFile = new File(folder + locationName + "-" + _nr + ".png");
        OutputStream fout;
        try {
            // createNewFile leaves an existing file in place and the stream then overwrites it, so
            // a rerun replaces earlier screenshots of the same number.
            imageFile.createNewFile();
            fout = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Overlay the buttonbar
        Bitmap cs = rootView.getDrawingCache();
        
        // Full display metrics
        DisplayMetrics metricsNoTitle = new DisplayMetrics();
        // Real metrics cover the whole physical display, so the composite can be taller than the
        // captured view when system bars take space.
        getWindowManager().getDefaultDisplay().getRealMetrics(metricsNoTitle);
        
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Turning off inScaled decodes the bar at its own pixel size without density scaling, so
        // it lines up pixel for pixel with the capture.
        opt.inScaled = false;
        Bitmap buttonbar = BitmapFactory.decodeResource(this.getResources(), R.drawable.buttonbar, opt);
        
        // RGB_565 has no alpha channel, so the composite is fully opaque.
        Bitmap comboImage = Bitmap.createBitmap(metricsNoTitle.widthPixels, metricsNoTitle.heightPixels, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(comboImage);
        canvas.drawBitmap(comboImage, new Matrix(), null);

        canvas.drawBitmap(cs, 0, 0, null);

        Rect buttonBarSource = new Rect(0, 0, buttonbar.getWidth(),
                buttonbar.getHeight());
        Rect buttonBarDest = new Rect(buttonBarSource);

        // Places the bar directly under the captured view: with a 1080x1794 capture and a
        // 126-pixel bar, the bar covers rows 1794 to 1919 of a 1920-pixel display; any part past
        // the composite's edge is clipped.
        buttonBarDest.offset(0, cs.getHeight());

        canvas.drawBitmap(buttonbar, buttonBarSource, buttonBarDest, null);

        // save amazon optimized comboImage
        Bitmap amazonImage = Bitmap.createScaledBitmap(comboImage, 480, 800,
                true);

        // The scaled copy always has a 480x800 aspect, so a display of another ratio ends up
        // stretched in this file.
        File amazonFile = new File(folder + locationName + "-" + _nr
                + "_amazon.png");
        OutputStream fout2;
        try {
            amazonFile.createNewFile();
            fout2 = new FileOutputStream(amazonFile);
            amazonImage.compress(Bitmap.CompressFormat.PNG, 100, fout2);
            fout2.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every bitmap is recycled once written, so none may be used after this point.
        amazonImage.recycle();
        buttonbar.recycle();
        comboImage.recycle();
        cs.recycle();
        bitmap.recycle();
        rootView.setDrawingCacheEnabled(false);

        // tell android that we created a new file

        MediaScannerConnection.scanFile(SlitteApp.getAppContext(),
                new String[] { imageFile.toString() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Logger.i("ExternalStorage", "Scanned " + path + ":");
                        Logger.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

    }

    /**
     * Stores the play state globally even when no button exists; with a button, the icon is
     * swapped on the UI thread and checkAudioButtonState may then hide it again if there is no
     * stream URL or Wi-Fi is required but absent.
     */
    @Subscribe
    public void onAudioStreamStatusChange(
            final OnAudioStreamStatusChangedEvent _event) {
        SlitteApp.setIsPlayStream(_event.isIsPlaying());
        if (m_miPlayStream != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (_event.isIsPlaying()) {
                        m_miPlayStream
                                .setImageResource(R.drawable.ic_action_stop_stream);
                    } else {
                        m_miPlayStream
                                .setImageResource(R.drawable.ic_action_play_stream);
                    }
                    checkAudioButtonState();
                }
            });
        }
    }

    @Subscribe
    public void OnFileChooserEvent(OnFileChooserEvent event) {
        Logger.enter();
        m_uploadMessage = event.getUploadMessage();
        m_uploadImageUri = event.getImageUri();
    }

    /**
     * Returns true and shows the button only when a stream URL is set and either the Wi-Fi-only
     * preference is off or Wi-Fi is connected. Example: Wi-Fi-only on, mobile data, stream playing
     * gives a hidden button, the visibility preference set false, STOP_STREAM sent to
     * AudioStreamService and a false result.
     */
    private boolean checkAudioButtonState() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String streamUrl = SettingsManager.getINSTANCE().getStreamURL();
        if (TextUtils.isEmpty(streamUrl)) {
            if (m_miPlayStream != null) {
                Preferences.setPreference(SlitteApp.getAppContext(),
                        "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                m_miPlayStream.setVisibility(View.GONE);
            }
            return false;
        }
        if (Preferences.getPreference(SlitteApp.getAppContext(),
                "PREF_AUDIO_ONLY_ON_WIFI", false)) {
            if (!mWifi.isConnected()) {
                if (m_miPlayStream != null) {
                    Preferences.setPreference(SlitteApp.getAppContext(),
                            "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                    m_miPlayStream.setVisibility(View.GONE);
                }
                if (SlitteApp.isPlayStream()) {
                    // stop current playback
                    Intent intent = new Intent(this, AudioStreamService.class);
                    intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                    startService(intent);
                }
                return false;
            }
        }
        if (m_miPlayStream != null) {
            Preferences.setPreference(SlitteApp.getAppContext(),
                    "PREF_PLAYBACK_BUTTON_VISIBLE", true);
            m_miPlayStream.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Toggles the stream: it shows the button first, then lets checkAudioButtonState hide it and
     * abort when playback is not allowed. Otherwise it sends STOP_STREAM when SlitteApp reports
     * playing and START_STREAM when not, always with the URL; in this class the playing flag is
     * updated by onAudioStreamStatusChange when the service reports back.
     */
    private void handleAudioStream() {
        Logger.enter();
        if (m_miPlayStream != null) {
            Preferences.setPreference(SlitteApp.getAppContext(),
                    "PREF_PLAYBACK_BUTTON_VISIBLE", true);
            m_miPlayStream.setVisibility(View.VISIBLE);
        }
        if (!checkAudioButtonState())
            return;
        String streamUrl = SettingsManager.getINSTANCE().getStreamURL();
        if (TextUtils.isEmpty(streamUrl)) {
            return;
        }
        Intent intent = new Intent(this, AudioStreamService.class);
        if (SlitteApp.isPlayStream()) {
            intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
        } else {
            intent.setAction("com.Renrivo.android.slitte.START_STREAM");
        }
        intent.putExtra("INTENT_EXTRA_STREAM_URL", streamUrl);
        startService(intent);
    }

    @Subscribe
    public void onNFCEvent(OnNFCEvent event) {
        event.isActivate();
    }

}
