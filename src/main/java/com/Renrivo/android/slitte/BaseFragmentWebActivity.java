/*
 * Base activity for screens that host a web fragment. It tells the page when it gains or loses
 * visibility, sends back navigation through the web history, and turns NFC foreground dispatch on
 * or off when an OnNFCEvent arrives on the bus. A scanned tag reaches onNewIntent and is handled
 * on a worker thread. There, flags on the web view decide whether the tag starts the recognition
 * service, posts the raw RFID, or looks up the account for the card. Subclasses must assign
 * m_urlFragment; most methods check it for null and do nothing while it is unset.
 */
package com.Renrivo.android.slitte;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;

import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;

public class BaseFragmentWebActivity extends BaseFragmentActivity implements BaseFragmentActivity.IActivityResult {

    // -- private fields -------------------------------------------------------

    protected Object m_busEventListener;
    /**
     * Web fragment assigned by subclasses. The NFC, upload and pull-to-refresh paths check it for
     * null before using it.
     */
    protected NewURLFragment m_urlFragment;

    // -- activity methods -----------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this activity to the base class as its IActivityResult, which is answered by
        // getImageOptions and getFileUploadServer below.
        setActivityResultInterface(this);
        m_busEventListener = new Object() {

            @Subscribe
            public void onShowNotification(final OnShowNotificationEvent _event) {

                Logger.enter();

                // Bus events may be posted from any thread, so the crouton is created on the UI
                // thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        NotificationManager.getInstace().showCrouton(BaseFragmentWebActivity.this, _event.getMessage());
                    }
                });
            }

            @Subscribe
            public void onNFCEvent(OnNFCEvent event) {
                // A true flag turns on foreground dispatch; false releases it unless the app mode
                // keeps NFC always enabled.
                if (event.isActivate()) {
                    enableNFC();
                } else {
                    disableNFC();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        Logger.enter();
        super.onResume();
        EventBus.getInstance().register(m_busEventListener);
        EventBus.getNotificationInstance().register(m_busEventListener);
        // The foreground flag tracks the notification-bus registration: it is set here and cleared
        // in onPause.
        SlitteApp.setIsActivityInForground(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (m_urlFragment != null
                && m_urlFragment.getRefreshableView() != null
                && m_urlFragment.getRefreshableView().getRefreshView() != null) {
            // Tells the page it has focus again when the activity returns after being stopped;
            // onStop sends the matching call without an argument.
            m_urlFragment.getRefreshableView().getRefreshView().getChaynsCalls().tappVisibilityChanged("onFocus");
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onStart() {
        Logger.enter();
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.enter();
        if (m_urlFragment != null
                && m_urlFragment.getRefreshableView() != null
                && m_urlFragment.getRefreshableView().getRefreshView() != null) {
            // Notifies the page that it is no longer visible, before the base class stops.
            m_urlFragment.getRefreshableView().getRefreshView().getChaynsCalls().tappVisibilityChanged();
        }
        super.onStop();
        // Unregistering can throw when the listener is not registered on that bus; the catch logs
        // the exception so the lifecycle call still completes.
        try {
            EventBus.getInstance().unregister(m_busEventListener);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        Logger.enter();
        super.onPause();
        try {
            EventBus.getNotificationInstance().unregister(m_busEventListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SlitteApp.setIsActivityInForground(false);
    }

    @Override
    protected void onDestroy() {
        Logger.enter();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.enter();
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _item) {
        Logger.enter();
        final int id = _item.getItemId();
        // The home button acts like back. The item is still passed on to the base class
        // afterwards, because the case does not return.
        switch (id) {
            case android.R.id.home: {
                onBackPressed();
            } break;
        }
        return super.onOptionsItemSelected(_item);
    }

    @Override
    public void onBackPressed() {
        Logger.enter();
        // Web history is used first, one page per press; the activity finishes only when the web
        // view cannot go back.
        if (m_urlFragment.getWebView() != null && m_urlFragment.getWebView().canGoBack()) {
            m_urlFragment.getWebView().goBack();
            return;
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null && intent.getAction() != null){
            // Only the three NFC discovery actions are handled here; any other new intent is left
            // to the base class.
            if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())
                    || NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())
                    || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {

                // The intent is wrapped in an event and processed asynchronously, so tag reading
                // and account lookups stay off the UI thread.
                onNFCReceivedFromService(new OnNFCReceivedFromSystemIntentEvent(intent));

            }
        }
    }

    /**
     * The null checks run on the calling thread; the toggle itself is posted to the UI thread
     * because it changes a view.
     */
    public void pulltoRefresh(final boolean _on) {
        if (m_urlFragment != null
                && m_urlFragment.getRefreshableView() != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    m_urlFragment.getRefreshableView().enablePullToRefresh(_on);
                }
            });
        }
    }

    public boolean isPTREnabled() {
        if (m_urlFragment != null
                && m_urlFragment.getRefreshableView() != null) {
            // Returns the fragment's own flag, or false whenever the fragment or its refreshable
            // view is missing.
            return m_urlFragment.getRefreshableViewEnabled();
        }
        return false;
    }

    private void enableNFC() {
        Logger.enter();
        try {
            // A tag filter with the default category plus a tech filter; the tech list limits tech
            // matches to MIFARE Ultralight tags.
            final IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            ndef.addCategory(Intent.CATEGORY_DEFAULT);

            IntentFilter[] intentFiltersArray = new IntentFilter[]{
                    ndef,
                    new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
            };

            // The pending intent relaunches this same activity class with SINGLE_TOP, so a tag
            // scanned while it is on top is delivered to onNewIntent instead of starting a new
            // instance.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

            String[][] techList = new String[][]{
                    new String[]{
                            MifareUltralight.class.getName()
                    }
            };
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
            // Devices without NFC return no adapter, and enabling is skipped.
            if (adapter != null) {
                adapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    private void disableNFC() {
        Logger.enter();
        // Befor disable nfc check if always enabled
        if (!SlitteApp.getAppModeSettings().isNFCAlwaysEnabled()) {
            // Dispatch stays on when the app mode keeps NFC always enabled, so an OnNFCEvent with
            // a false flag has no effect in that mode.
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
            if (adapter != null) {
                try {
                    adapter.disableForegroundDispatch(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void onNFCReceivedFromService(final OnNFCReceivedFromSystemIntentEvent _event) {
        Logger.enter();
        // Runs on a TaskExecutor worker. Every exit after the fragment check clears the activity's
        // stored intent with setIntent(null).
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                if(m_urlFragment == null) {
                    return;
                }
                // Check if Recognizing is on
                if (m_urlFragment.getWebView() != null) {
                    //----- NFC RECOGNITION CHECK ---------------------------------------------------------------------------------------------------------------

                    if (m_urlFragment.getWebView().isNFCRecognitionOn()) {

                        // Start Worker
                        try {

                            // Recognition mode takes precedence. The tag intent, plus the interval
                            // and vibrate settings from the web view's calls, go to
                            // NFCRecognitionCheckService, and the RFID and person-ID checks below
                            // are skipped.
                            Intent recognitionIntent = new Intent(SlitteApp.getAppContext(), NFCRecognitionCheckService.class);
                            recognitionIntent.putExtra("INTENT_EXTRA_NFC_DATA", _event.getIntent());
                            recognitionIntent.putExtra("INTENT_EXTRA_INTERVAL", m_urlFragment.getWebView().getChaynsCalls().getNFCRecognitionInterval());
                            recognitionIntent.putExtra("INTENT_EXTRA_VIBRATE", m_urlFragment.getWebView().getChaynsCalls().getNFCRecognitionVibrate());

                            try {
                                SlitteApp.getAppContext().startService(recognitionIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Clears the activity's intent before the early return, as the end of the
                        // task does for the other paths.
                        setIntent(null);

                        // only one callback si allowed do no further action
                        return;
                    }


                    // ----- NFC RFID CALL CHECK -----------------------------------------------------------------------------------------------------------------

                    if (m_urlFragment.getWebView().isNFCRfidCallbackOn()) {

                        // The RFID callback and the person-ID callback are checked independently.
                        // With both on, one scan yields an OnProCardEvent carrying the RFID string
                        // and another carrying the account.
                        final String rfid = NFCManager.getInstance().getRFID(_event.getIntent(), true);

                        // One-shot timer: the RFID event is posted about 300 ms later, and the
                        // timer then cancels itself.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                EventBus.getInstance().post(new OnProCardEvent(rfid));
                                timer.cancel();
                            }
                        }, 300l);

                    }

                    // ----- NFC PERSONAL ID CALL CHECK ----------------------------------------------------------------------------------------------------------

                    if (m_urlFragment.getWebView().isNFCPersonIDCallbackOn()) {
                        checkIntentAndInitNewCard(_event.getIntent());
                    }
                }
                setIntent(null);
            }
        });

    }

    /**
     * Returns true only for the three NFC discovery actions; for a null intent or any other action
     * it does nothing and returns false.
     */
    private boolean checkIntentAndInitNewCard(Intent intent) {
        Logger.enter();
        if(null != intent){
            String action = intent.getAction();
            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                    || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                    || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

                Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern alternates off and on durations in milliseconds, starting with a
                // zero delay; -1 plays it once without repeating.
                vib.vibrate(new long[]{0, 150, 100, 150, 100}, -1);

                NFCReader nfcReader = new NFCReader();
                final String rfid = nfcReader.getDataFromIntent(intent);
                // The account lookup runs on the calling worker thread; only the notifications and
                // the event post go to the UI thread.
                final Account account = AccountManager.getInstance().loadAccountForRFID(rfid);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A null account still produces an OnProCardEvent, after a "no account"
                        // notification, so subscribers must handle a null account.
                        if (null == account) {
                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent(SlitteApp.getAppContext().getString(R.string.no_account_with_this_card_found)));
                        } else {
                            // The account's person ID is formatted into the recognized-card
                            // message.
                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent(String.format(SlitteApp.getAppContext().getString(R.string.this_card_with_is_reconized), "" + account.getPersonId())));
                        }

                        EventBus.getInstance().post(new OnProCardEvent(account));

                    }
                });
                return true;
            }
        }
        return false;
    }

    @Override
    public UploadImageCall.Options getImageOptions() {
        // Both upload getters read from the current web view's calls and return null while no web
        // view is attached.
        if (m_urlFragment != null && m_urlFragment.getWebView() != null) {
            return m_urlFragment.getWebView().getChaynsCalls().getImageOptions();
        }
        return null;
    }

    @Override
    public String getFileUploadServer() {
        if (m_urlFragment != null && m_urlFragment.getWebView() != null) {
            return m_urlFragment.getWebView().getChaynsCalls().getFileUploadServerUrl();
        }
        return null;
    }

    @Override
    public View getSnackbarContainer() {
        // Snackbars anchor to the layout's vSnackbarContainer view; findViewById returns null if
        // the current layout lacks it.
        return findViewById(R.id.vSnackbarContainer);
    }

    public void forceRerenderWebview() {
    }
}
