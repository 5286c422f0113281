/*
 * Declares what a chayns web view host must offer, on top of ICallsWebview: access to its tab and
 * activity, file upload and Facebook login state, image options, error listeners, the floating
 * action button, Bluetooth, GPS and NFC settings, watchdog options and typed callbacks. Only
 * signatures are given here, so threading, null handling and how state is stored all depend on the
 * implementing class.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.FindBleAirdentifyCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.HashMap;

public interface IChaynsWebView extends ICallsWebview
{

    void enabledFTLGame(boolean enabled);

    void initNewURLTabCaptionButton(String title, Callback<Void> callback);

    Tab getTab();

    Activity getActivity();

    String getFileUploadServerUrl();

    void setFileUploadServerUrl(String fileUploadServerUrl);

    CallbackManager getFacebookCallbackManager();

    ArrayList<String> getFBPermissions();

    void setFBPermissions(ArrayList<String> fbPermissions);

    boolean isChoosePicture();

    void setIsChoosePicture(boolean choosPicture);

    boolean isChaynsWebsite();

    void setIsChaynsWebsite(boolean isChaynsWebsite);

    UploadImageCall.Options getImageOptions();

    void setImageOptions(UploadImageCall.Options imageOptions);

    /**
     * Error listeners are kept in a map keyed by string, and addErrorListener below supplies that
     * key as a paperId.
     */
    HashMap<String, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>> getErrorListener();

    void addErrorListener(String paperId, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse> listener);

    /**
     * Clears callbacks as a group, separate from removeCallback, which drops the single callback
     * registered for one type.
     */
    void removeCallbacks();

    boolean isFTLRegistered();

    boolean checkAccessTokenChange();

    void hideFabButton();

    void tappVisibilityChanged(String... params);

    void setKeepScreenOn(boolean keepScreenOn);

    /**
     * Passes everything the floating action button needs in one call, including its position,
     * margin and a click callback; hideFabButton is the call that removes it.
     */
    void showFabButton(String icon, int mode, String color, String menuIcon, String buttonText, UpdateFloatingActionButtonCall.Progress progress, UpdateFloatingActionButtonCall.FAB_POSITION pos, int margin, ICallback callback);

    void enableBluetoothScan(boolean enabled);

    /**
     * viewId is a boxed Integer rather than an int, so callers may pass null.
     */
    void startBlePersonSearch(boolean enabled, Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> callback, Integer viewId);

    boolean isGPSScanning();

    boolean isGPSPermanentScanning();

    /**
     * isPermanent picks between the two states reported by isGPSScanning and
     * isGPSPermanentScanning; stopLiveGeoLocation takes no argument and ends either kind.
     */
    void startLiveGeoLocation(boolean isPermanent);

    void stopLiveGeoLocation();

    boolean getNFCRecognitionVibrate();

    void setNFCRecognitionVibrate(boolean vibrate);

    int getNFCRecognitionInterval();

    void setNFCRecognitionInterval(int interval);

    String getNFCSilentDisconnectCallback();

    void setNFCSilentDisconnectCallback(String nfcSilentDisconnectCallback);

    int getBackgroundColor();

    void setBackgroundColor(int backgroundColor);

    int getOverScrollMode();

    void setOverScrollMode(int overScrollMode);

    void setWatchDog(WatchdogCall.WatchDogOptions options);

    WatchdogCall.WatchDogOptions getWatchDogOptions();

    /**
     * Callbacks are stored one per ChaynsWebViewCallback value, and get, remove and has address
     * that same slot; the raw IValueCallback type leaves the value unchecked, so callers must cast
     * it themselves.
     */
    void setCallback(ChaynsWebViewCallback type, IValueCallback callback);

    IValueCallback getCallback(ChaynsWebViewCallback type);

    void removeCallback(ChaynsWebViewCallback type);

    boolean hasCallback(ChaynsWebViewCallback type);

    BaseFragmentActivity.IActivityResult getActivityResult();

    void setTobitLoginExtraParams(String tobitLoginExtraParams);

    /**
     * Lets a bridge report the margin to keep for the floating action button.
     */
    interface CallBridge {
        int getFABMargin();
    }

    /**
     * Listener that is told to recompute the floating action button margin.
     */
    interface AdContainerListener {
        void recalculateFABMargin();
    }
}
