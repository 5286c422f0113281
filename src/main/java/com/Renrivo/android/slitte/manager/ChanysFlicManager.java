/*
 * Links Flic buttons to server-side actions, lists and unlinks them, and forwards button clicks to
 * the server. pairButton either finds an already known button whose hashed identifier matches, or
 * starts a scan wizard with a 30-second timeout. Both paths end in addButtonToServer, which posts
 * the pending action, click type and override values that pairButton stored in instance fields,
 * then reports through the stored pair callback. Each button gets one click listener: while no
 * scan is active a click posts to the execute endpoint, and during a scan a click from a connected
 * known button finishes the pairing instead. Below KitKat the constructor leaves flicManager null
 * and every guarded method returns early, mostly without invoking any callback.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.Renrivo.android.chayns.calls.action.general.ListFlicCall;
import com.Renrivo.android.chayns.calls.action.general.PairFlicCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANConstants;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicButtonAdapter;
import io.flic.poiclib.FlicButtonListener;
import io.flic.poiclib.FlicManager;
import io.flic.poiclib.FlicScanWizard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChanysFlicManager {
    /**
     * Lazily created single instance returned by getInstance; the constructor is still public, so
     * other instances can exist.
     */
    private static ChanysFlicManager instance = null;
    /**
     * Stays null below KitKat; every method that dereferences it checks the SDK level first.
     */
    private FlicManager flicManager = null;
    /**
     * Holds the 30-second scan timeout while a scan is pending and is null otherwise, so
     * cancelling it can be skipped when it is null.
     */
    private Timer cancelTimer = null;
    /**
     * Pending pair values are read from these fields when the server response arrives, not when
     * the request is sent, so they reflect whichever pairButton call last set them.
     */
    private Integer actionIdToAdd;
    private Integer overrideBehaviourToAdd;
    private Integer clickTypeToAdd;
    /**
     * Receives every result produced by addButtonToServer, including pairings finished by a click
     * during a scan; it stays null until pairButton first reaches a branch that sets it.
     */
    private Callback<PairFlicCall.PairResult> callbackPair;
    /**
     * Switches the click listener between running the button's action and completing a pairing.
     */
    private Boolean scanningActive = false;

    private final String TAG = ActionBarManager.class.getName();

    /**
     * Error codes placed in PairResult: -408 covers both an identifier not found among known
     * buttons and the scan timeout, and -409 is the private-button code.
     */
    Integer NoFlicDeviceFound = -408;
    Integer PrivateFlicDeviceFound = -409;

    /**
     * Click type values sent to the server; the listener maps hold to 2, double click to 1 and
     * single click to 0.
     */
    Integer ClickTypeSingle = 0;
    Integer ClickTypeDouble = 1;
    Integer ClickTypePress = 2;

    /**
     * One listener per button, kept so that setting a button up again first removes its earlier
     * listener.
     */
    HashMap<FlicButton, FlicButtonListener> listeners = new HashMap<FlicButton, FlicButtonListener>();


    /**
     * Flic initialisation only happens on KitKat or later; on older devices the manager stays null
     * and the guarded methods do nothing.
     */
    public ChanysFlicManager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // init must run before getManager; other methods call FlicManager.getManager() directly
        // and rely on this having happened once through the constructor.
        FlicManager.init(SlitteApp.getAppContext(), "YOUR_FLIC_APP_ID", "YOUR_FLIC_APP_SECRET");
        flicManager = FlicManager.getManager();

    }

    /**
     * Creates the instance on first use; later calls return the same object, so the Flic library
     * is initialised only once through this path.
     */
    public static ChanysFlicManager getInstance(){
        if(instance == null){
            instance = new ChanysFlicManager();
        }
        return instance;
    }

    /**
     * pairButton
     *
     * @param actionId                    actionId to add with button
     * @param overrideBehaviourToAdd      overrideBehaviour to add to button
     * @param clickTypeToAdd              clickType mode to add to button
     * @param callback                    receives the pairing result
     */
    public void pairButton(final Integer actionId, final String identifier, final Integer overrideBehaviourToAdd, final Integer clickTypeToAdd, Callback<PairFlicCall.PairResult> callback) {
        // Below KitKat this returns without invoking the callback, so callers get no result at
        // all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // Stops any earlier scan and its timer first, so an older timeout cannot report to its
        // callback after this new request starts.
        cancelSearchAndTimer();
        // A non-empty identifier re-links a button the library already knows; a null or empty
        // identifier starts a fresh scan.
        if (identifier != null && identifier.length() > 0 ){
            callbackPair = callback;

            Collection<FlicButton> buttons = flicManager.getKnownButtons();
            for (FlicButton button : buttons) {
                // Identifiers are device-bound hashes, and the comparison ignores case.
                String buttonIdentifier = getIdentifierForFlicButton(button.getButtonUuid());
                if (buttonIdentifier.equalsIgnoreCase(identifier)) {
                    // Pending values are stored only on a match, because addButtonToServer reads
                    // them from these fields rather than from parameters.
                    this.actionIdToAdd = actionId;
                    this.overrideBehaviourToAdd = overrideBehaviourToAdd;
                    this.clickTypeToAdd = clickTypeToAdd;
                    addButtonToServer(button);
                    return;
                }
            }
            String errorMessage = "Can't find button with identifier on device";

            // Example: identifier "ab12" with no matching known button yields success false, the
            // given actionId, error code -408 and this message.
            PairFlicCall.PairResult result = new PairFlicCall.PairResult(false, actionId, null, null, NoFlicDeviceFound, errorMessage);
            callback.callback(result);

        }else {
            // Setting the flag before starting the wizard means a click from an already connected
            // known button during the scan is routed to addButtonToServer by its listener.
            scanningActive = true;
            callbackPair = callback;
            this.actionIdToAdd = actionId;
            this.overrideBehaviourToAdd = overrideBehaviourToAdd;
            this.clickTypeToAdd = clickTypeToAdd;
            FlicManager.getManager().getScanWizard().start(new FlicScanWizard.Callback() {
                @Override
                public void onDiscovered(final FlicScanWizard scanWizard, String bdAddr, int rssi, final boolean isPrivate, int address) {

                    // Builds a log line only; for a public button at rssi -60 it reads "Found
                    // Flic, now connecting... (rssi = -60)".
                    String buttonFound = isPrivate ? "Found private button. Hold down for 7 seconds." : "Found Flic, now connecting...";
                    buttonFound += " (rssi = " + rssi + ")";


                    if (isPrivate) {
                        PairFlicCall.PairResult result = new PairFlicCall.PairResult(false, actionId, null, null, PrivateFlicDeviceFound, "Found private button. Hold down for 7 seconds.");
                    }
                    Log.d("FlicManager",buttonFound);
                }

                @Override
                public void onCompleted(FlicScanWizard scanWizard, FlicButton button) {
                    // Stops the timeout so it cannot report after success, attaches the click
                    // listener so later clicks are routed, and then registers the button on the
                    // server.
                    cancelSearchAndTimer();
                    setupEventListenerForButtonInActivity(button);
                    addButtonToServer(button);
                }

                @Override
                public void onFailed(FlicScanWizard scanWizard, int result) {
                    // Clears the scan state and timer so the timeout cannot send a second result
                    // after this failure.
                    scanningActive = false;
                    if (cancelTimer != null) {
                        cancelTimer.cancel();
                        cancelTimer = null;
                    }

                    // 9 = cancelled
                    if (result == 9) {
                        return;
                    }

                    // The wizard's numeric code is passed through as the error code, with its name
                    // as the message; for example, 1 gives error code 1 and "BLUETOOTH_OFF".
                    String errorMessage = getScanWizardFailedText(result);

                    PairFlicCall.PairResult pairResult = new PairFlicCall.PairResult(false, actionId, null, null, result, errorMessage);
                    callback.callback(pairResult);
                }

                @Override
                public void onBLEConnected(FlicScanWizard scanWizard, String address) {

                }
            });

            // The task fires after 30000 ms (30 seconds) on the Timer's own background thread, so
            // the callback below runs off the main thread.
            cancelTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    scanningActive = false;
                    FlicManager.getManager().getScanWizard().cancel();

                    String reason = "No evice found - Timeout";

                    PairFlicCall.PairResult result = new PairFlicCall.PairResult(false, actionId, null, null, NoFlicDeviceFound, reason);
                    callback.callback(result);
                }
            };
            cancelTimer.schedule(timerTask, 30000);

        }
    }

    /**
     * True when the Flic library knows at least one button; always false below KitKat.
     */
    public Boolean buttonsRegistered(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        return FlicManager.getManager().getKnownButtons().size() > 0;
    }

    /**
     * Connects every known button and attaches its click listener; repeated calls replace
     * listeners rather than stacking them, because setupEventListenerForButtonInActivity removes
     * the previous one.
     */
    public void connectAndActivateButtons(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Collection<FlicButton> buttons = flicManager.getKnownButtons();
        for (FlicButton button : buttons) {
            button.connect();
            setupEventListenerForButtonInActivity(button);
        }
    }

    /**
     * Resets scan state: clears the flag, stops and drops the timeout timer, and cancels the
     * wizard whether or not a scan is running.
     */
    void cancelSearchAndTimer(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        scanningActive = false;
        if (cancelTimer != null) {
            cancelTimer.cancel();
            cancelTimer = null;
        }

        FlicManager.getManager().getScanWizard().cancel();
    }

    /**
     * Unlinks a known button on the server; a null identifier or no matching known button reports
     * failure immediately, and the callback may be null.
     */
    public void unpairButton(Integer actionId, String identifier, Integer clickType, Callback<PairFlicCall.UnpairResult> callback) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        if (identifier == null){
            if(callback != null) {
                PairFlicCall.UnpairResult result = new PairFlicCall.UnpairResult(false,identifier);
                callback.callback(result);
            }
            return;
        }

        Collection<FlicButton> buttons = flicManager.getKnownButtons();
        for (FlicButton button : buttons) {
            String buttonIdentifier = getIdentifierForFlicButton(button.getButtonUuid());
            if (buttonIdentifier.equalsIgnoreCase(identifier)) {
                // Only the first matching button is deleted; the server result is delivered
                // asynchronously by delteButtonFromServer.
                delteButtonFromServer(button,actionId,identifier,clickType,callback);
                return;
            }
        }
        // No known button hashed to this identifier, so failure is reported with the identifier as
        // given.
        if(callback != null) {
            PairFlicCall.UnpairResult result = new PairFlicCall.UnpairResult(false,identifier);
            callback.callback(result);
        }
    }

    /**
     * Reports the hashed identifiers of all known buttons; with no known buttons the callback
     * receives an empty list.
     */
    public void listButtons(Callback<ListFlicCall.ListFlicResult> callback){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        ArrayList<ListFlicCall.ListFlicItem> list = new ArrayList<ListFlicCall.ListFlicItem>();

        Collection<FlicButton> buttons = flicManager.getKnownButtons();
        for (FlicButton button : buttons) {
            String buttonIdentifier = getIdentifierForFlicButton(button.getButtonUuid());

            list.add(new ListFlicCall.ListFlicItem(buttonIdentifier));
        }

        ListFlicCall.ListFlicResult result = new ListFlicCall.ListFlicResult(list);
        if(callback != null) {
            callback.callback(result);
        }
    }

    /**
     * Sends a DELETE to server_url plus the Button path plus the hashed identifier, with a JSON
     * body of identifier and clickType, and maps the outcome to an UnpairResult.
     */
    void delteButtonFromServer(final FlicButton button, Integer actionId, String identifier, Integer clickType, final Callback<PairFlicCall.UnpairResult> callback){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        try {

            String buttonIdentifier = getIdentifierForFlicButton(button.getButtonUuid());

            JSONObject jsonBody = new JSONObject();

            try {
                jsonBody.put("identifier", buttonIdentifier);
                jsonBody.put("clickType", clickType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ANRequest.PostRequestBuilder builder = AndroidNetworking.delete((SlitteApp.getAppContext().getString(com.Renrivo.android.slitte.R.string.server_url) + "api.vendor.example/repeatedActions/v1/Button/" + buttonIdentifier))
                    .addJSONObjectBody(jsonBody)
                    .setPriority(Priority.MEDIUM);

            // The bearer token header is added only when a web token exists; otherwise the request
            // goes out unauthenticated.
            if (LoginManager.getInstance().getWebToken() != null) {
                builder.addHeaders("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
            }

            // versionCode stays 0 if the package lookup fails, and the request still proceeds.
            int versionCode = 0;
            try {
                PackageInfo pInfo = SlitteApp.getAppContext().getPackageManager().getPackageInfo(SlitteApp.getAppContext().getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String android_id = Settings.Secure.getString(SlitteApp.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // Example user agent: versionCode 120 on Android 9 gives "chayns/120 (Android 9) "
            // followed by the device's ANDROID_ID.
            builder.setUserAgent("chayns/" + versionCode + " (Android " + Build.VERSION.RELEASE + ") " + android_id);

            ANRequest anReq = builder.build();

            // The response is expected as a JSON object; any other body reaches onError instead.
            anReq.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    if(callback != null) {
                        String buttonIdentifier = getIdentifierForFlicButton(button.getButtonUuid());
                        PairFlicCall.UnpairResult result = new PairFlicCall.UnpairResult(true,buttonIdentifier);
                        callback.callback(result);
                    }
                }

                @Override
                public void onError(ANError anError) {
                    if (callback != null) {
                        // Error code 0 with PARSE_ERROR means the body could not be parsed as JSON
                        // rather than that the server refused, so the unpair is treated as
                        // successful.
                        if (anError.getErrorCode() == 0 && ANConstants.PARSE_ERROR.equals(anError.getErrorDetail())){
                            // Error bei parsen
                            String buttonIdentifier = getIdentifierForFlicButton(button.getButtonUuid());
                            PairFlicCall.UnpairResult result = new PairFlicCall.UnpairResult(true,buttonIdentifier);
                            callback.callback(result);
                        } else {
                            // Fehler von Server
                            try {
                                String errorResponse = anError.getErrorBody();
                            } catch (Exception e) {
                            }
                            String buttonIdentifier = getIdentifierForFlicButton(button.getButtonUuid());
                            PairFlicCall.UnpairResult result = new PairFlicCall.UnpairResult(false,buttonIdentifier);
                            callback.callback(result);
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the hashed identifier together with the pending actionId, clickType and
     * overrideBehaviour fields, expects a JSON array back, and reports a PairResult through
     * callbackPair.
     */
    void addButtonToServer(final FlicButton button){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        try {
            String identifier = getIdentifierForFlicButton(button.getButtonUuid());

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("identifier", identifier);
                // With org.json on Android, putting a null value removes the key, so any pending
                // field that is null is left out of the body.
                jsonBody.put("actionId", actionIdToAdd);
                jsonBody.put("clickType", clickTypeToAdd);
                jsonBody.put("overrideBehaviour", overrideBehaviourToAdd);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ANRequest.PostRequestBuilder builder = AndroidNetworking.post(SlitteApp.getAppContext().getString(com.Renrivo.android.slitte.R.string.server_url) + "api.vendor.example/repeatedActions/v1/Button/")
                    .addJSONObjectBody(jsonBody)
                    .setPriority(Priority.MEDIUM);

            if (LoginManager.getInstance().getWebToken() != null) {
                builder.addHeaders("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
            }

            int versionCode = 0;
            try {
                PackageInfo pInfo = SlitteApp.getAppContext().getPackageManager().getPackageInfo(SlitteApp.getAppContext().getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String android_id = Settings.Secure.getString(SlitteApp.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            builder.setUserAgent("chayns/" + versionCode + " (Android " + Build.VERSION.RELEASE + ") " + android_id);

            ANRequest anReq = builder.build();

            anReq.getAsJSONArray(new JSONArrayRequestListener() {
                @Override
                public void onResponse(JSONArray response) {
                    if(callbackPair != null) {
                        String buttonIdentifier = getIdentifierForFlicButton(button.getButtonUuid());
                        // On success the error code is 0 and the server's array is passed on as
                        // the result data.
                        PairFlicCall.PairResult result = new PairFlicCall.PairResult(true, actionIdToAdd, buttonIdentifier, response, 0, null);
                        callbackPair.callback(result);
                    }
                }

                @Override
                public void onError(ANError anError) {
                    if(callbackPair != null) {
                        // A PARSE_ERROR with code 0 counts as success, but no response data is
                        // passed because none could be parsed.
                        if (anError.getErrorCode() == 0 && ANConstants.PARSE_ERROR.equals(anError.getErrorDetail())){
                            // Error bei parsen
                            String buttonIdentifier = getIdentifierForFlicButton(button.getButtonUuid());
                            PairFlicCall.PairResult result = new PairFlicCall.PairResult(true, actionIdToAdd, buttonIdentifier, null, 0, null);
                            callbackPair.callback(result);
                        } else {
                            // Fehler von Server
                            String errorResponse = null;
                            try {
                                errorResponse = anError.getErrorBody();
                            } catch (Exception e) {
                            }

                            String buttonIdentifier = getIdentifierForFlicButton(button.getButtonUuid());
                            // The server's error code and its error body, or null if the body
                            // could not be read, become the failure code and message.
                            PairFlicCall.PairResult result = new PairFlicCall.PairResult(false, actionIdToAdd, buttonIdentifier, null, anError.getErrorCode(), errorResponse);
                            callbackPair.callback(result);
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hashes ANDROID_ID concatenated with the button UUID using MD5, so the same button yields a
     * different identifier on another device; a null UUID hashes ANDROID_ID alone, giving every
     * such button the same identifier.
     */
    String getIdentifierForFlicButton(String uuid) {
        String android_id = Settings.Secure.getString(SlitteApp.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (uuid != null){
            return StaticMethods.getMD5Hash(android_id + uuid);
        } else {
            return StaticMethods.getMD5Hash(android_id);
        }
    }

    private String getButtonInfoText(FlicButton button) {
        String buttonName = button.getName();
        String buttonUuid = button.getButtonUuid();
        String serialNumber = button.getSerialNumber();
        String bluetoothAddress = button.getBdAddr();
        int battery = button.getBatteryLevel();
        int pressCount = button.getPressCount();
        int firmwareRevision = button.getRevision();
        int connectionState = button.getConnectionState();
        boolean isVerified = button.isVerified();

        return "--------------Button-------------\n" +
                "name: " + buttonName +
                "\nuuid: " + buttonUuid +
                "\nserialNumber: " + serialNumber +
                "\nbtAddress: " + bluetoothAddress +
                "\nbattery: " + battery + "%" +
                "\npressCount: " + pressCount +
                "\nrevision: " + firmwareRevision +
                "\nconnectionState: " + getConnectionStateText(connectionState) +
                "\nisVerified: " + isVerified;
    }

    private String getConnectionStateText(int state) {
        if (state == FlicButton.STATE_CONNECTED) {
            return "STATE_CONNECTED";
        } else if (state == FlicButton.STATE_CONNECTING) {
            return "STATE_CONNECTING";
        } else if (state == FlicButton.STATE_DISCONNECTED) {
            return "STATE_DISCONNECTED";
        } else {
            return "UNKNOWN (state = " + state + ")";
        }
    }

    /**
     * Turns a scan wizard failure code into a name for the pair error message; codes not listed
     * fall through, for example 12 gives "UNKNOWN (code = 12)".
     */
    private String getScanWizardFailedText(int result) {
        if (result == 0) {
            return "ALREADY_SCANNING";
        } else if (result == 8) {
            return "BLUETOOTH_ERROR";
        } else if (result == 1) {
            return "BLUETOOTH_OFF";
        } else if (result == 4) {
            return "BUTTON_CONNECTION_TIMEOUT";
        } else if (result == 5) {
            return "BUTTON_VERIFY_TIMEOUT";
        } else if (result == 9) {
            return "CANCELLED";
        } else if (result == 6) {
            return "INTERNET_FAILURE";
        } else if (result == 7) {
            return "INVALID_BUTTON_RESPONSE";
        } else if (result == 2) {
            return "NO_BUTTONS_FOUND_DURING_SCAN";
        } else if (result == 3) {
            return "ONLY_PRIVATE_BUTTONS_FOUND";
        } else {
            return "UNKNOWN (code = " + result + ")";
        }
    }

    private String getDisconnectErrorText(int result) {
        if (result == 4) {
            return "BACKEND_UNREACHABLE";
        } else if (result == 7) {
            return "BUTTON_IS_PRIVATE";
        } else if (result == 1) {
            return "CONNECTION_FAILED";
        } else if (result == 8) {
            return "CRYPTOGRAPHIC_FAILURE";
        } else if (result == 11) {
            return "INVALID_BUTTON";
        } else if (result == 6) {
            return "INVALID_CREDENTIALS";
        } else if (result == 0) {
            return "NO_ERROR";
        } else if (result == 10) {
            return "REBONDING";
        } else if (result == 12) {
            return "UNKNOWN";
        } else if (result == 2) {
            return "UNKNOWN_DATA_RECEIVED";
        } else {
            return "UNKNOWN (code = " + result + ")";
        }
    }

    /**
     * Attaches a click listener that either runs the button's action or, while a scan is active,
     * completes the pairing with this button.
     */
    private void setupEventListenerForButtonInActivity(final FlicButton button) {
        // replace any listener previously set up for this button
        FlicButtonListener oldListener = listeners.get(button);
        // Removing the old listener first keeps a single click from being handled twice when a
        // button is set up again.
        if (oldListener != null) {
            button.removeEventListener(oldListener);
        }

        FlicButtonListener listener = new FlicButtonAdapter() {
            @Override
            public void onBootCounterUpdated(FlicButton button, int bootCounter, int timestamp) {
            }

            @Override
            public void onButtonUpOrDown(FlicButton button, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown) {
            }

            @Override
            public void onButtonClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isClick, boolean isHold) {

            }

            @Override
            public void onButtonSingleOrDoubleClick(FlicButton button, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick) {
            }

            @Override
            public void onButtonSingleOrDoubleClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick, boolean isHold) {
                // Hold is checked first, then double click, then single click, so exactly one
                // click type is sent for each event.
                if (scanningActive == false) {
                    if (isHold) {
                        sendActionButtonToServer(button, ClickTypePress);
                    } else if (isDoubleClick) {
                        sendActionButtonToServer(button, ClickTypeDouble);
                    } else if (isSingleClick) {
                        sendActionButtonToServer(button, ClickTypeSingle);
                    }
                } else {
                    // During a scan a click from an already connected known button ends the scan
                    // and registers that button with the pending pair values.
                    cancelSearchAndTimer();
                    addButtonToServer(button);
                }
            }

            @Override
            public void onReady(FlicButton button) {

            }

            @Override
            public void onDisconnect(FlicButton button, int reason, boolean wasServerInitiated) {

            }


            @Override
            public void onConnect(FlicButton button) {
            }

            @Override
            public void onConnectionFailed(FlicButton button, int error) {
            }

            @Override
            public void onGotRevision(FlicButton button, int revision) {
            }

            @Override
            public void onReadRemoteRssi(FlicButton button, int rssi, int timestamp) {
            }
        };

        // Register callback functions
        button.addEventListener(listener);
        // Recorded so that the next setup for this button can remove this listener.
        listeners.put(button, listener);
    }

    /**
     * Posts the hashed identifier and click type to the execute endpoint, then gives feedback on
     * the device: vibration on success and an LED change on failure.
     */
    private void sendActionButtonToServer(final FlicButton button, Integer clickType){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        String identifier = getIdentifierForFlicButton(button.getButtonUuid());

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("identifier", identifier);
            jsonBody.put("clickType", clickType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses the same server_url, optional bearer token and user agent format as the pair and
        // unpair requests, but targets the execute path.
        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(SlitteApp.getAppContext().getString(com.Renrivo.android.slitte.R.string.server_url) + "api.vendor.example/repeatedActions/v1/execute/")
                .addJSONObjectBody(jsonBody)
                .setPriority(Priority.MEDIUM);

        if (LoginManager.getInstance().getWebToken() != null) {
            builder.addHeaders("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
        }

        int versionCode = 0;
        try {
            PackageInfo pInfo = SlitteApp.getAppContext().getPackageManager().getPackageInfo(SlitteApp.getAppContext().getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String android_id = Settings.Secure.getString(SlitteApp.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        builder.setUserAgent("chayns/" + versionCode + " (Android " + Build.VERSION.RELEASE + ") " + android_id);

        ANRequest anReq = builder.build();

        anReq.getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                // Pattern {0, 400} with repeat -1 starts immediately, vibrates once for 400 ms and
                // does not loop.
                Vibrator v = (Vibrator) SlitteApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrate for 400 milliseconds
                v.vibrate(new long[]{0, 400}, -1);
            }

            @Override
            public void onError(ANError anError) {
                // On any request error the button's LED is set instead of vibrating, and no error
                // is reported to callers.
                button.setLED(2, 1, 0, 1);
            }
        });
    }
}
