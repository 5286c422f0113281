/*
 * Answers UI requests that web content makes through the chayns call interface for one web view.
 * These cover back and refresh hooks, pull-to-refresh, the progress indicator, caption and
 * floating buttons, orientation, brightness, permissions and a timed interaction indicator. Calls
 * that need the activity take it from the web view and branch on whether it is the main activity,
 * a BaseFragmentActivity or a BaseFragmentWebActivity. Web callbacks are wrapped and registered on
 * the web view under ChaynsWebViewCallback keys. The webviewType tells the main activity which of
 * its web views a pull-to-refresh call is for.
 */
package com.Renrivo.android.slitte.web.call;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.Renrivo.android.chayns.calls.action.general.RequestPermissionCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.UIFactory;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.BaseFragmentWebActivity;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsUIFactory implements UIFactory {

    private IChaynsWebView webView = null;
    /**
     * Default only; the constructor always overwrites it.
     */
    private WebviewType webviewType = WebviewType.MAIN_WEBVIEW;
    /**
     * Bound to the main looper, so the delayed steps of the interaction indicator run on the UI
     * thread whatever thread schedules them.
     */
    private final Handler interactionHandler = new Handler(Looper.getMainLooper());

    public ChaynsUIFactory(IChaynsWebView webView, WebviewType webviewType) {
        this.webView = webView;
        this.webviewType = webviewType;
    }

    @Override
    public void onBackButtonPressed() {

        // Routed through runOnUiThread so the activity's back handling runs on its UI thread
        // whatever thread calls this.
        webView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void registerBackButtonClick(final Callback<Void> callback) {
        // Registered unconditionally. It is removed only by unregisterBackButtonClick, and the
        // caller receives null because the event carries no value.
        webView.setCallback(ChaynsWebViewCallback.BACK_BUTTON, new IValueCallback<Object>() {

            @Override
            public void callback(Object v) {
                callback.callback(null);
            }
        });
    }

    @Override
    public void registerRefreshRequest(final Callback<Void> callback) {
        // A null callback removes the refresh registration instead of registering one, and the
        // admin switch registration below follows the same rule.
        if (callback != null) {
            webView.setCallback(ChaynsWebViewCallback.REFRESH_REQUESTED, new IValueCallback<Object>() {

                @Override
                public void callback(Object v) {
                    callback.callback(null);
                }
            });
        } else {
            webView.removeCallback(ChaynsWebViewCallback.REFRESH_REQUESTED);
        }
    }

    @Override
    public void forceRerenderWebview() {
        webView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the main activity and BaseFragmentWebActivity can re-render. Calls from
                // other activities do nothing.
                if(webView.getActivity() instanceof SlitteActivity){
                    ((SlitteActivity) webView.getActivity()).forceRerenderWebview();
                }else if(webView.getActivity() instanceof BaseFragmentWebActivity){
                    ((BaseFragmentWebActivity) webView.getActivity()).forceRerenderWebview();
                }

            }
        });


    }

    @Override
    public void unregisterBackButtonClick() {
        webView.removeCallback(ChaynsWebViewCallback.BACK_BUTTON);
    }

    @Override
    public void enablePTR(boolean enable) {
        System.out.println("Calling enablePTR: " + enable + ", webviewType: " + webviewType);
        // The main activity needs webviewType to know which of its web views to change, while a
        // BaseFragmentWebActivity has one setting for the whole activity.
        if (webView.getActivity() instanceof SlitteActivity) {
            ((SlitteActivity) webView.getActivity()).pullToRefresh(enable, webviewType);
        }else if(webView.getActivity() instanceof BaseFragmentWebActivity){
            ((BaseFragmentWebActivity) webView.getActivity()).pulltoRefresh(enable);
        }
    }

    @Override
    public boolean isPTREnabled() {
        if (webView.getActivity() instanceof SlitteActivity) {
            return ((SlitteActivity) webView.getActivity()).isPTREnabled(webviewType);
        }else if(webView.getActivity() instanceof BaseFragmentWebActivity){
            return ((BaseFragmentWebActivity) webView.getActivity()).isPTREnabled();
        }
        // Reported as disabled for any other host activity.
        return false;
    }

    @Override
    public void showWaitcursor(boolean show) {
        // The first matching class wins, so the checks run in this order.
        if (webView.getActivity() instanceof SlitteActivity) {
            if (show) {
                ((SlitteActivity) webView.getActivity()).showProgressBar();
            } else {
                ((SlitteActivity) webView.getActivity()).hideProgressBar();
            }
        } else if (webView.getActivity() instanceof BaseFragmentActivity) {
            if (show) {
                ((BaseFragmentActivity) webView.getActivity()).showProgressBar();
            } else {
                ((BaseFragmentActivity) webView.getActivity()).hideProgressBar();
            }
        } else if (webView.getActivity() instanceof BaseFragmentWebActivity) {
            if (show) {
                ((BaseFragmentWebActivity) webView.getActivity()).showProgressBar();
            } else {
                ((BaseFragmentWebActivity) webView.getActivity()).hideProgressBar();
            }
        }
    }

    @Override
    public void showCaptionButton(String text, Callback<Void> callback) {
        webView.initNewURLTabCaptionButton(text, callback);
    }

    @Override
    public void hideCaptionButton() {
        // Hiding reuses the caption initializer with null text and a null callback.
        webView.initNewURLTabCaptionButton(null, null);
    }

    @Override
    public void setScreenOrientation(int screenOrientation) {
        webView.getActivity().setRequestedOrientation(screenOrientation);
    }

    @Override
    public int getScreenOrientation() {
        // Returns what the activity last requested, not the device's actual rotation.
        return webView.getActivity().getRequestedOrientation();
    }

    @Override
    public int getSavedScreenOrientation() {
        // The saved orientation lives in SlitteApp, so every web view and factory shares one
        // value.
        return SlitteApp.getCurrentScreenOrientation();
    }

    @Override
    public void saveScreenOrientation(int sOrientation) {
        SlitteApp.setCurrentScreenOrientation(sOrientation);
    }

    @Override
    public void toggleTitleImage(boolean visible) {
        if (webView.getActivity() instanceof SlitteActivity) {
            ((SlitteActivity) webView.getActivity()).toggleTitleImage(visible);
            // The tab keeps the inverse flag, so visible true stores hide false.
            webView.getTab().setHideTitleImage(!visible);
        }
    }

    @Override
    public void showFABButton(String text, final int iconType, final String backgroundColor, final String foregroundColor, final String rippleColor,
                              final UpdateFloatingActionButtonCall.Progress progress, final UpdateFloatingActionButtonCall.FAB_POSITION position, final int offset, final Callback<Void> callback) {
        // The web view's argument-less ICallback is adapted to the caller's Callback<Void>, which
        // receives null.
        webView.showFabButton(text, iconType, backgroundColor, foregroundColor, rippleColor, progress, position, offset, new ICallback() {

            @Override
            public void callback() {
                callback.callback(null);
            }
        });
    }

    @Override
    public void hideFABButton() {
        webView.hideFabButton();
    }

    @Override
    public void setKeepScreenOn(final boolean enabled) {
        // Posted to the web view's queue so the flag is set on its thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.setKeepScreenOn(enabled);
            }
        });
    }

    @Override
    public void showAppInfo() {
        if (webView.getActivity() instanceof SlitteActivity) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI points the system settings screen at this app's own details page.
            Uri uri = Uri.fromParts("package", webView.getActivity().getPackageName(), null);
            intent.setData(uri);
            webView.getActivity().startActivity(intent);
        }
    }

    @Override
    public void geoLocationRequest(final boolean showAppInfo, final Callback<Boolean> callback) {
        if (webView.getActivity() instanceof SlitteActivity) {
            PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {

                @Override
                public void callback(Boolean hasPermission) {
                    // Granted gives true. Denied with never-show-again and showAppInfo set opens
                    // the app settings and then gives false, and any other denial gives false.
                    // Outside the main activity the callback is never called.
                    if (hasPermission) {
                        callback.callback(true);
                    } else if (PermissionManager.isGeoNeverShowAgain() && showAppInfo) {
                        showAppInfo();
                        callback.callback(false);
                    } else {
                        callback.callback(false);
                    }
                }
            });
        }
    }


    @Override
    public void registerSetAdminSwitch(final Callback<Integer> callback) {
        if (callback != null) {
            webView.setCallback(ChaynsWebViewCallback.ADMIN_SWITCH, new IValueCallback<Integer>() {

                @Override
                public void callback(Integer addAdminSwitch) {
                    callback.callback(addAdminSwitch);
                }
            });
        } else {
            webView.removeCallback(ChaynsWebViewCallback.ADMIN_SWITCH);
        }
    }

    @Override
    public void requestPermission(RequestPermissionCall.PERMISSIONS permission, final Callback<Boolean> callback) {
        if (webView.getActivity() instanceof SlitteActivity) {
            PermissionManager.checkPermission(webView.getActivity(), permission, new IValueCallback<Boolean>() {

                @Override
                public void callback(Boolean hasPermission) {
                    callback.callback(hasPermission);

                }
            });
        }
    }

    @Override
    public void startInternalActivity(int activityType) {
        if (webView.getActivity() instanceof SlitteActivity) {
            // The number is used as an ordinal index into ACTIVITIES, so 0 opens the first
            // constant. An index outside the enum throws ArrayIndexOutOfBoundsException.
            SlitteActivity.ACTIVITIES toOpen = SlitteActivity.ACTIVITIES.values()[activityType];
            SlitteActivity.getInstance().startInternalActivity(toOpen);
        }
    }

    @Override
    public void hideInteractionIndicator() {
        // Clearing every message cancels both pending steps of a running indicator before the wait
        // cursor is hidden.
        interactionHandler.removeCallbacksAndMessages(null);
        showWaitcursor(false);
    }

    @Override
    public void setDisplayBrightness(final Integer brightness) {
        webView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // percent; a negative value gives the brightness back to the system
                WindowManager.LayoutParams params = webView.getActivity().getWindow().getAttributes();
                // A value of 75 becomes 0.75f.
                params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness / 100f;
                webView.getActivity().getWindow().setAttributes(params);
            }
        });
    }

    @Override
    public void showInteractionIndicator(final int duration, int delay, boolean resetOnInteraction, String foregroundColor, String backgroundColor, final Callback<Void> callback) {
        // Any earlier indicator is cancelled first, so only one timeline is ever pending. With
        // delay 500 and duration 2000, the cursor appears at 500 ms and is hidden with the
        // callback at 2500 ms.
        hideInteractionIndicator();
        // after delay ms the wait cursor shows for duration ms, then the tapp is called back
        interactionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWaitcursor(true);
                interactionHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWaitcursor(false);
                        callback.callback(null);
                    }
                }, duration);
            }
        }, delay);
    }


    /**
     * Each constant carries a fixed int code, 0 for the main web view and 1 for the location web
     * view, which getType returns.
     */
    public enum WebviewType {
        MAIN_WEBVIEW(0), CHAYNSLOCATION_WEBVIEW(1);

        private int type;

        WebviewType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

}
