/*
 * Contract for screen chrome and device display state: caption and FAB buttons, back-button and
 * refresh hooks, pull-to-refresh, permissions, brightness, orientation, wait cursor and
 * interaction indicators. Callbacks with Void results only signal that an event happened.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.RequestPermissionCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface UIFactory {
    public void showCaptionButton(String title, Callback<Void> callback);

    public void hideCaptionButton();

    public void showFABButton(String title, int icon, String id, String subtext, String supertext, UpdateFloatingActionButtonCall.Progress progress, UpdateFloatingActionButtonCall.FAB_POSITION fabPosition, int dialog, Callback<Void> dialogCallback);

    public void hideFABButton();

    /**
     * Paired with unregisterBackButtonClick.
     */
    public void registerBackButtonClick(Callback<Void> callback);

    public void unregisterBackButtonClick();

    /**
     * Has no matching unregister method in this interface.
     */
    public void registerRefreshRequest(Callback<Void> callback);

    public void requestPermission(RequestPermissionCall.PERMISSIONS permissions, Callback<Boolean> callback);

    public void onBackButtonPressed();

    public void enablePTR(boolean enablePtr);

    public boolean isPTREnabled();

    public void registerSetAdminSwitch(Callback<Integer> callback);

    public void geoLocationRequest(boolean bool, Callback<Boolean> locationChanged);

    public void setKeepScreenOn(boolean keepOn);

    /**
     * Takes a boxed Integer, so a null brightness can be passed through.
     */
    public void setDisplayBrightness(Integer brightness);

    public void showWaitcursor(boolean show);

    public void toggleTitleImage(boolean show);



    /**
     * setScreenOrientation and getScreenOrientation handle the current orientation.
     * saveScreenOrientation and getSavedScreenOrientation keep a separate stored value.
     */
    public void setScreenOrientation(int o);

    public int getScreenOrientation();

    public void saveScreenOrientation(int o);

    public int getSavedScreenOrientation();

    /**
     * Placed at x1 and y1, with a callback that signals an event; hideInteractionIndicator takes
     * no id.
     */
    public void showInteractionIndicator(int x1, int y1, boolean withAnimation, String cssClass, String id, Callback<Void> callback);

    public void hideInteractionIndicator();

    public void startInternalActivity(int i);

    public void forceRerenderWebview();

    public void showAppInfo();
}
