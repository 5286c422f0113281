/*
 * Sends most calls of the All interface on to one of 23 optional feature factories, which the
 * constructor picks out of a mixed list once. Each forwarding method checks whether its factory
 * was supplied. If it was, the method passes its arguments through unchanged and returns the
 * factory's result. If not, the method falls back: queries return false, null, 0 or -1, some
 * callback methods answer their callback at once with null or a fixed value, and the rest do
 * nothing, leaving the callback uncalled. The factory fields are written only during construction,
 * so the set of working features is fixed for the life of the object.
 */
package com.Renrivo.android.chayns.calls;

import android.content.Intent;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.BarforcePrintCall;
import com.Renrivo.android.chayns.calls.action.general.BarforcePrintStatusCall;
import com.Renrivo.android.chayns.calls.action.general.BatteryStatusCall;
import com.Renrivo.android.chayns.calls.action.general.CameraRecorderStartCall;
import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.DeviceStateCall;
import com.Renrivo.android.chayns.calls.action.general.FTLPlaySoundCall;
import com.Renrivo.android.chayns.calls.action.general.FTLStartCall;
import com.Renrivo.android.chayns.calls.action.general.FileUploadCall;
import com.Renrivo.android.chayns.calls.action.general.FindBleAirdentifyCall;
import com.Renrivo.android.chayns.calls.action.general.GetLocationTrackingStateCall;
import com.Renrivo.android.chayns.calls.action.general.ListFlicCall;
import com.Renrivo.android.chayns.calls.action.general.LocationTrackingCall;
import com.Renrivo.android.chayns.calls.action.general.NFCScanCardRecognitionCall;
import com.Renrivo.android.chayns.calls.action.general.OnTappVisibilityChanged;
import com.Renrivo.android.chayns.calls.action.general.OtaRequestPermissionsCall;
import com.Renrivo.android.chayns.calls.action.general.OtaSendCommandCall;
import com.Renrivo.android.chayns.calls.action.general.PairFlicCall;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshDataCall;
import com.Renrivo.android.chayns.calls.action.general.RegisterNetworkListenerCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.action.general.RequestPermissionCall;
import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowFBFriendsSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInputDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL;
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSnackbarCall;
import com.Renrivo.android.chayns.calls.action.general.SpotifyModifyQueueCall;
import com.Renrivo.android.chayns.calls.action.general.SpotifySetCallbacksCall;
import com.Renrivo.android.chayns.calls.action.general.TakeHiddenPictureCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.action.payment.GooglePayAvailableCall;
import com.Renrivo.android.chayns.calls.action.payment.GooglePayPaymentCall;
import com.Renrivo.android.chayns.calls.action.payment.PaylevenPaymentCall;
import com.Renrivo.android.chayns.calls.action.payment.SumupPaymentCall;
import com.Renrivo.android.chayns.calls.data.All;
import com.Renrivo.android.chayns.calls.data.Beacon;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.GlobalInformation;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;
import com.Renrivo.android.chayns.calls.data.Tapp;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.chayns.calls.factories.AudioFactory;
import com.Renrivo.android.chayns.calls.factories.BarforceFactory;
import com.Renrivo.android.chayns.calls.factories.BatteryFactory;
import com.Renrivo.android.chayns.calls.factories.BeaconFactory;
import com.Renrivo.android.chayns.calls.factories.BluetoothFactory;
import com.Renrivo.android.chayns.calls.factories.CameraRecorderFactory;
import com.Renrivo.android.chayns.calls.factories.DataFactory;
import com.Renrivo.android.chayns.calls.factories.DeviceFactory;
import com.Renrivo.android.chayns.calls.factories.DialogFactory;
import com.Renrivo.android.chayns.calls.factories.FTLFactory;
import com.Renrivo.android.chayns.calls.factories.FlicFactory;
import com.Renrivo.android.chayns.calls.factories.GeoLocationFactory;
import com.Renrivo.android.chayns.calls.factories.LoginFactory;
import com.Renrivo.android.chayns.calls.factories.NFCFactory;
import com.Renrivo.android.chayns.calls.factories.NetworkFactory;
import com.Renrivo.android.chayns.calls.factories.OtaFactory;
import com.Renrivo.android.chayns.calls.factories.PaymentFactory;
import com.Renrivo.android.chayns.calls.factories.QRCodeFactory;
import com.Renrivo.android.chayns.calls.factories.SpotifyFactory;
import com.Renrivo.android.chayns.calls.factories.SumupPaymentFactory;
import com.Renrivo.android.chayns.calls.factories.TappFactory;
import com.Renrivo.android.chayns.calls.factories.UIFactory;
import com.Renrivo.android.chayns.calls.factories.UiActionFactory;

import java.util.ArrayList;
import java.util.Currency;

/**
 * Holds one reference per feature area, and a null field marks that feature as absent. Every
 * method reads its field again on each call and caches no answer, so the behaviour seen depends
 * only on what the constructor stored.
 */
public class ChaynsCalls implements All {

    /**
     * Each field stays null unless the constructor found an object of its type. Null is the only
     * marker of an unavailable feature, and every forwarding method tests for it before calling
     * through.
     */
    private BluetoothFactory bluetoothFactory;
    private BeaconFactory beaconFactory;
    private UIFactory uiFactory;
    private DialogFactory dialogFactory;
    private UiActionFactory uiActionFactory;
    private AudioFactory audioFactory;
    private DataFactory dataFactory;
    private LoginFactory loginFactory;
    private NFCFactory nfcFactory;
    private TappFactory tappFactory;
    private QRCodeFactory qrCodeFactory;
    private NetworkFactory networkFactory;
    private GeoLocationFactory geoLocationFactory;
    private FTLFactory ftlFactory;
    private SumupPaymentFactory sumupPaymentFactory;
    private CameraRecorderFactory cameraRecorderFactory;
    private OtaFactory otaFactory;
    private FlicFactory flicFactory;
    private BatteryFactory batteryFactory;
    private DeviceFactory deviceFactory;
    private BarforceFactory barforceFactory;
    private PaymentFactory paymentFactory;
    private SpotifyFactory spotifyFactory;

    /**
     * Sorts the given objects into the typed fields by their runtime type. A null list throws
     * NullPointerException as soon as the loop starts. Null elements fail every instanceof test
     * and are skipped, and so are objects that match none of the 23 types. An empty list leaves
     * every field null, so every method takes its fallback path.
     */
    public ChaynsCalls(ArrayList<Object> factories) {
        // The checks are separate ifs, not else-ifs, so one object that implements several factory
        // interfaces fills every matching field. For example, an object that is both a UIFactory
        // and a DialogFactory becomes uiFactory and dialogFactory at once.
        for (Object factory : factories) {
            // Every branch assigns without checking whether the field is already set. If the list
            // holds two Bluetooth factories, the later one overwrites the earlier, so list order
            // decides which instance wins. The same holds for every type below.
            if (factory instanceof BluetoothFactory) {
                bluetoothFactory = (BluetoothFactory) factory;
            }

            if (factory instanceof BeaconFactory) {
                beaconFactory = (BeaconFactory) factory;
            }

            if (factory instanceof UIFactory) {
                uiFactory = (UIFactory) factory;
            }

            if (factory instanceof DialogFactory) {
                dialogFactory = (DialogFactory) factory;
            }

            if (factory instanceof UiActionFactory) {
                uiActionFactory = (UiActionFactory) factory;
            }

            if (factory instanceof AudioFactory) {
                audioFactory = (AudioFactory) factory;
            }

            if (factory instanceof DataFactory) {
                dataFactory = (DataFactory) factory;
            }

            if (factory instanceof LoginFactory) {
                loginFactory = (LoginFactory) factory;
            }

            if (factory instanceof NFCFactory) {
                nfcFactory = (NFCFactory) factory;
            }

            if (factory instanceof TappFactory) {
                tappFactory = (TappFactory) factory;
            }

            if (factory instanceof QRCodeFactory) {
                qrCodeFactory = (QRCodeFactory) factory;
            }

            if (factory instanceof NetworkFactory) {
                networkFactory = (NetworkFactory) factory;
            }

            if (factory instanceof GeoLocationFactory) {
                geoLocationFactory = (GeoLocationFactory) factory;
            }

            if (factory instanceof FTLFactory) {
                ftlFactory = (FTLFactory) factory;
            }

            if (factory instanceof SumupPaymentFactory) {
                sumupPaymentFactory = (SumupPaymentFactory) factory;
            }

            if (factory instanceof CameraRecorderFactory) {
                cameraRecorderFactory = (CameraRecorderFactory) factory;
            }

            if (factory instanceof OtaFactory) {
                otaFactory = (OtaFactory) factory;
            }

            if (factory instanceof FlicFactory) {
                flicFactory = (FlicFactory) factory;
            }

            if(factory instanceof BatteryFactory){
                batteryFactory = (BatteryFactory) factory;
            }

            if(factory instanceof DeviceFactory){
                deviceFactory = (DeviceFactory) factory;
            }

            if(factory instanceof BarforceFactory){
                barforceFactory = (BarforceFactory) factory;
            }

            // PaymentFactory and SumupPaymentFactory fill separate fields. requestPayment goes to
            // the SumUp field and the Google Pay methods go to this one, so supplying one factory
            // does not enable the other's methods.
            if(factory instanceof PaymentFactory){
                paymentFactory = (PaymentFactory) factory;
            }

            if(factory instanceof SpotifyFactory){
                spotifyFactory = (SpotifyFactory) factory;
            }
        }
    }

    /**
     * Without a login factory the registration is dropped and the callback is never called.
     * unregisterAccessTokenChange below is also a no-op in that case.
     */
    @Override
    public void registerAccessTokenChange(Callback<GlobalInformation> callback) {
        if (loginFactory != null) {
            loginFactory.registerAccessTokenChange(callback);
        }
    }

    @Override
    public void unregisterAccessTokenChange() {
        if (loginFactory != null) {
            loginFactory.unregisterAccessTokenChange();
        }
    }

    /**
     * Unlike setAppCache, this method always answers. With no data factory the callback receives
     * null before the method returns, so the caller cannot tell a missing factory from an empty
     * cache entry. A null callback throws NullPointerException on that path.
     */
    @Override
    public void getAppCache(String identifier, int locationId, Callback<Object> callback) {
        if (dataFactory != null) {
            dataFactory.getAppCache(identifier, locationId, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * There is no callback, so a missing data factory makes the write vanish with no signal, and a
     * later getAppCache then yields null.
     */
    @Override
    public void setAppCache(String identifier, Object data, int locationId, ArrayList<Integer> idLocations) {
        if (dataFactory != null) {
            dataFactory.setAppCache(identifier, data, locationId, idLocations);
        }
    }

    /**
     * Forwarded to the UI factory as a plain notification; nothing comes back to say whether the
     * press was handled.
     */
    @Override
    public void onBackButtonPressed() {
        if (uiFactory != null) {
            uiFactory.onBackButtonPressed();
        }
    }

    /**
     * This method, registerSetAdminSwitch and registerBackButtonClick all drop the callback when
     * uiFactory is null, so the listener never fires.
     */
    @Override
    public void registerRefreshRequest(Callback<Void> callback) {
        if (uiFactory != null) {
            uiFactory.registerRefreshRequest(callback);
        }
    }

    @Override
    public void forceRerenderWebview() {
        if (uiFactory != null) {
            uiFactory.forceRerenderWebview();
        }
    }

    /**
     * The boxed Integer is passed on as it is, null included; any range check or unboxing happens
     * in the UI factory, not here.
     */
    @Override
    public void setDisplayBrightness(Integer brightness) {
        if (uiFactory != null) {
            uiFactory.setDisplayBrightness(brightness);
        }
    }

    @Override
    public void registerSetAdminSwitch(Callback<Integer> callback) {
        if (uiFactory != null) {
            uiFactory.registerSetAdminSwitch(callback);
        }
    }

    /**
     * Registering and unregistering both read the same uiFactory field, so the two calls always
     * reach the same instance.
     */
    @Override
    public void registerBackButtonClick(Callback<Void> callback) {
        if (uiFactory != null) {
            uiFactory.registerBackButtonClick(callback);
        }
    }

    @Override
    public void unregisterBackButtonClick() {
        if (uiFactory != null) {
            uiFactory.unregisterBackButtonClick();
        }
    }

    /**
     * The count goes to the data factory unchecked, zero and negative values included. clearBadge
     * below is a separate factory call, not setBadge(0).
     */
    @Override
    public void setBadge(int badgeCount) {
        if (dataFactory != null) {
            dataFactory.setBadge(badgeCount);
        }
    }

    @Override
    public void clearBadge() {
        if (dataFactory != null) {
            dataFactory.clearBadge();
        }
    }

    /**
     * False means either that the factory reported false or that no Bluetooth factory was
     * supplied; the two cases look the same to the caller.
     */
    @Override
    public boolean isBluetoothEnabled() {
        if (bluetoothFactory != null) {
            return bluetoothFactory.isBluetoothEnabled();
        }
        return false;
    }

    /**
     * This query is answered by beaconFactory, not bluetoothFactory, and so is hasBeacons. If only
     * a Bluetooth factory was supplied, it returns false.
     */
    @Override
    public boolean isBluetoothAvailable() {
        if (beaconFactory != null) {
            return beaconFactory.isBluetoothAvailable();
        }
        return false;
    }

    @Override
    public boolean hasBeacons() {
        if (beaconFactory != null) {
            return beaconFactory.hasBeacons();
        }
        return false;
    }

    /**
     * The history value is passed through unchanged. With no beacon factory the callback gets null
     * at once, which differs from any empty list a factory might return.
     */
    @Override
    public void getBeaconHistory(final int history, Callback<ArrayList<Beacon>> callback) {
        if (beaconFactory != null) {
            beaconFactory.getBeaconHistory(history, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * Returns the factory's list or null. There is no empty-list fallback, so callers must handle
     * null.
     */
    @Override
    public ArrayList<Beacon> getBeacons() {
        if (beaconFactory != null) {
            return beaconFactory.getBeacons();
        }
        return null;
    }

    /**
     * Unlike scanForBluetoothDevices and writeToBluetoothDevice, this method and
     * disconnectBluetoothDevice do not call the callback when bluetoothFactory is null.
     */
    @Override
    public void connectBluetoothDevice(String driverAddress, String driverName,
                                       String pin, Callback<Object> callback) {
        if (bluetoothFactory != null) {
            bluetoothFactory.connectBluetoothDevice(driverAddress, driverName, pin, callback);
        }
    }

    @Override
    public void disconnectBluetoothDevice(Callback<Boolean> callback) {
        if (bluetoothFactory != null) {
            bluetoothFactory.disconnectBluetoothDevice(callback);
        }
    }

    /**
     * With no Bluetooth factory, the callback is invoked once with null before the method returns.
     */
    @Override
    public void scanForBluetoothDevices(Callback<Object> callback) {
        if (bluetoothFactory != null) {
            bluetoothFactory.scanForBluetoothDevices(callback);
        } else {
            callback.callback(null);
        }
    }

    @Override
    public void stopBluetoothScan() {
        if (bluetoothFactory != null) {
            bluetoothFactory.stopBluetoothScan();
        }
    }

    /**
     * The value is handed over as a string without encoding here. A missing factory makes the
     * callback receive null immediately.
     */
    @Override
    public void writeToBluetoothDevice(String value, Callback<Object> callback) {
        if (bluetoothFactory != null) {
            bluetoothFactory.writeToBluetoothDevice(value, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * The callback is handed to the UI factory, and nothing in this class calls it.
     * hideCaptionButton below goes to the same factory.
     */
    @Override
    public void showCaptionButton(String caption, Callback<Void> callback) {
        if (uiFactory != null) {
            uiFactory.showCaptionButton(caption, callback);
        }
    }

    @Override
    public void hideCaptionButton() {
        if (uiFactory != null) {
            uiFactory.hideCaptionButton();
        }
    }

    /**
     * The location id is forwarded to the data factory without validation.
     */
    @Override
    public void updateChaynsIdArea(int locationId) {
        if (dataFactory != null) {
            dataFactory.updateChaynsIdArea(locationId);
        }
    }

    /**
     * Two overloads exist: this one carries call data and the one without arguments does not. Both
     * go to uiActionFactory, and both do nothing without it.
     */
    @Override
    public void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData callData) {
        if (uiActionFactory != null) {
            uiActionFactory.closeCurrentView(callData);
        }
    }

    /**
     * Removal takes only the id. createOrUpdateSubTapp below takes the whole Tapp, and the factory
     * decides whether that Tapp is created or updated.
     */
    @Override
    public void removeSubTapp(int tappId) {
        if (uiActionFactory != null) {
            uiActionFactory.removeSubTapp(tappId);
        }
    }

    @Override
    public void closeCurrentView() {
        if (uiActionFactory != null) {
            uiActionFactory.closeCurrentView();
        }
    }

    @Override
    public void createOrUpdateSubTapp(Tapp subTapp) {
        if (uiActionFactory != null) {
            uiActionFactory.createOrUpdateSubTapp(subTapp);
        }
    }

    @Override
    public void createTappShortcut(String name, String url) {
        if (uiActionFactory != null) {
            uiActionFactory.createTappShortcut(name, url);
        }
    }

    /**
     * With no dialog factory the callback gets -1L at once. min, max and selectedTime pass through
     * unchecked, so a selectedTime outside [min, max] is left to the factory. callId is forwarded
     * unchanged.
     */
    @Override
    public void showTimeDialog(long min, long max, long selectedTime, boolean is24, String title,
                               String negativeButton, Callback<Long> callback, int callId) {
        if (dialogFactory != null) {
            dialogFactory.showTimeDialog(min, max, selectedTime, is24, title, negativeButton, callback, callId);
        } else {
            callback.callback(-1l);
        }
    }

    /**
     * Takes the same arguments as showTimeDialog except is24, and uses the same -1L fallback when
     * dialogFactory is null.
     */
    @Override
    public void showDateDialog(long min, long max, long selectedTime, String title,
                               String negativeButton, Callback<Long> callback, int callId) {
        if (dialogFactory != null) {
            dialogFactory.showDateDialog(min, max, selectedTime, title, negativeButton, callback, callId);
        } else {
            callback.callback(-1l);
        }
    }

    /**
     * Without a dialog factory the callback receives ButtonTypes.CANCEL, as if the dialog had been
     * dismissed. The other dialog methods fall back to null or -1L instead.
     */
    @Override
    public void showDialog(ShowDialogCall.Dialog dialog, Callback<ShowDialogCall.ButtonTypes> callback) {
        if (dialogFactory != null) {
            dialogFactory.showDialog(dialog, callback);
        } else {
            callback.callback(ShowDialogCall.ButtonTypes.CANCEL);
        }
    }

    /**
     * excludedIds is handed over as the same list reference. The fallback reply is null, not an
     * empty selection.
     */
    @Override
    public void showFBFriendsDialog(ShowDialogCall.Dialog dialog, ArrayList<String> excludedIds, Callback<ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse> callback) {
        if (dialogFactory != null) {
            dialogFactory.showFBFriendsDialog(dialog, excludedIds, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * Because the fallback answer is null, callers must null-check the response before reading any
     * input from it.
     */
    @Override
    public void showInputDialog(ShowDialogCall.Dialog dialog, Callback<ShowInputDialogCall.DialogInputResponse> callback) {
        if (dialogFactory != null) {
            dialogFactory.showInputDialog(dialog, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * options are passed on unmodified; an empty list is not rejected here.
     */
    @Override
    public void showSelectDialog(ShowDialogCall.Dialog dialog, ArrayList<SelectDialogListItem> options, Callback<ShowSelectDialogCall.ShowSelectDialogCallResponse> callback) {
        if (dialogFactory != null) {
            dialogFactory.showSelectDialog(dialog, options, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * The nine display arguments and the callback pass through in their declared order. Reordering
     * this parameter list therefore needs a matching change in the DialogFactory call. A missing
     * factory answers null.
     */
    @Override
    public void showSnackbar(final String text, final int textColor, final String action,
                             final int actionTextColor, final String icon, final int iconColor, final int duration,
                             final boolean showCancel, final int id, final Callback<ShowSnackbarCall.Response> callback) {
        if (dialogFactory != null) {
            dialogFactory.showSnackbar(text, textColor, action, actionTextColor, icon, iconColor, duration, showCancel, id, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * No dialog reference is passed, so the factory decides which dialog closes.
     */
    @Override
    public void closeDialog() {
        if (dialogFactory != null) {
            dialogFactory.closeDialog();
        }
    }

    @Override
    public void setKeepScreenOn(boolean enabled) {
        if (uiFactory != null) {
            uiFactory.setKeepScreenOn(enabled);
        }
    }

    /**
     * x and y are passed as given, with no scaling or bounds check, and restart, id and view go
     * along unchanged. The callback is dropped when uiFactory is null.
     */
    @Override
    public void showInteractionIndicator(int x, int y, boolean restart, String id, String view, Callback<Void> callback) {
        if (uiFactory != null) {
            uiFactory.showInteractionIndicator(x, y, restart, id, view, callback);
        }
    }

    @Override
    public void hideInteractionIndicator() {
        if (uiFactory != null) {
            uiFactory.hideInteractionIndicator();
        }
    }

    /**
     * The fallback answers false, the same result a caller would see from a refused request, when
     * no Bluetooth factory exists.
     */
    @Override
    public void enabledBluetooth(Callback<Boolean> callback) {
        if (bluetoothFactory != null) {
            bluetoothFactory.enabledBluetooth(callback);
        } else {
            callback.callback(false);
        }
    }

    /**
     * Unlike enabledBluetooth, none of the three pairing methods here answers its callback when
     * bluetoothFactory is null. The MAC address string is not parsed or validated here.
     */
    @Override
    public void pairBluetoothDevice(String macAddress, Callback<Boolean> callback) {
        if (bluetoothFactory != null) {
            bluetoothFactory.pairBluetoothDevice(macAddress, callback);
        }
    }

    @Override
    public void unpairBluetoothDevice(String macAddress, Callback<Boolean> callback) {
        if (bluetoothFactory != null) {
            bluetoothFactory.unpairBluetoothDevice(macAddress, callback);
        }
    }

    @Override
    public void unpairAllBluetoothDevices(Callback<Boolean> callback) {
        if (bluetoothFactory != null) {
            bluetoothFactory.unpairAllBluetoothDevices(callback);
        }
    }

    /**
     * url is forwarded with the callback. Without a tapp factory the listener is never registered
     * and the callback never fires.
     */
    @Override
    public void registerJSErroListener(String url, Callback<AddErrorListenerCall.AddErrorListenerCallResponse> callback) {
        if (tappFactory != null) {
            tappFactory.registerJSErroListener(url, callback);
        }
    }

    /**
     * The options object is handed over as it is; null is not rejected here.
     */
    @Override
    public void setWatchDog(WatchdogCall.WatchDogOptions options) {
        if (tappFactory != null) {
            tappFactory.setWatchDog(options);
        }
    }

    /**
     * All five values go to the data factory with no defaults filled in; a count of zero or less
     * is not filtered.
     */
    @Override
    public void saveEvent(String category, String action, String value, int count, int locationId) {
        if (dataFactory != null) {
            dataFactory.saveEvent(category, action, value, count, locationId);
        }
    }

    /**
     * Returns false when no FTL factory exists. The other FTL methods below return without effect
     * in that case, so this check can guard them.
     */
    @Override
    public boolean isFTLRegistered() {
        if (ftlFactory != null) {
            return ftlFactory.isFTLRegistered();
        }
        return false;
    }

    /**
     * Two playSound overloads exist. This one takes an FTL sound type and goes to ftlFactory; the
     * one taking a URL, looping flag and callback goes to audioFactory. The argument types decide
     * which target is used.
     */
    @Override
    public void playSound(FTLPlaySoundCall.FTLSounds type) {
        if (ftlFactory != null) {
            ftlFactory.playSound(type);
        }
    }

    /**
     * The response callback is reached only through the factory; without one, the method returns
     * without calling it.
     */
    @Override
    public void startFTLGame(Callback<FTLStartCall.FTLStartCallResponse> callback) {
        if (ftlFactory != null) {
            ftlFactory.startFTLGame(callback);
        }
    }

    @Override
    public void stopFTLGame() {
        if (ftlFactory != null) {
            ftlFactory.stopFTLGame();
        }
    }

    /**
     * The float level is forwarded without clamping.
     */
    @Override
    public void setFTLVolume(float level) {
        if (ftlFactory != null) {
            ftlFactory.setFTLVolume(level);
        }
    }

    /**
     * All nine arguments pass straight through. color and backgroundColor stay strings, so any
     * parsing happens in the factory. The callback is not called when uiFactory is null.
     */
    @Override
    public void showFABButton(String color, int action, String backgroundColor, String id, String text,
                              UpdateFloatingActionButtonCall.Progress progressView, UpdateFloatingActionButtonCall.FAB_POSITION position, int rotationAngle, Callback<Void> callback) {
        if (uiFactory != null) {
            uiFactory.showFABButton(color, action, backgroundColor, id, text, progressView, position, rotationAngle, callback);
        }
    }

    @Override
    public void hideFABButton() {
        if (uiFactory != null) {
            uiFactory.hideFABButton();
        }
    }

    /**
     * Returns null both when no geolocation factory exists and whenever the factory itself returns
     * null.
     */
    @Override
    public RequestGeoLocationCall.GeoLocation getCurrentGeoLocation() {
        if (geoLocationFactory != null) {
            return geoLocationFactory.getCurrentGeoLocation();
        }
        return null;
    }

    /**
     * Registration and unregistration read the same geoLocationFactory field. Without it, the
     * callback is dropped and never fires.
     */
    @Override
    public void registerGeoLocationChange(Callback<RequestGeoLocationCall.GeoLocation> callback) {
        if (geoLocationFactory != null) {
            geoLocationFactory.registerGeoLocationChange(callback);
        }
    }

    @Override
    public void unregisterGeoLocationChange() {
        if (geoLocationFactory != null) {
            geoLocationFactory.unregisterGeoLocationChange();
        }
    }

    /**
     * Two overloads exist. This one has no callback, and the next one adds a
     * LocationTrackingResult callback. Both send their identical leading arguments to
     * geoLocationFactory. unregisterLocationTracking takes no id.
     */
    @Override
    public void registerLocationTracking(int time, float distance, String id, LocationTrackingCall.TrackingType type, int accuracy) {
        if (geoLocationFactory != null) {
            geoLocationFactory.registerLocationTracking(time, distance, id, type, accuracy);
        }
    }

    @Override
    public void registerLocationTracking(int time, float distance, String id, LocationTrackingCall.TrackingType type, int accuracy, Callback<LocationTrackingCall.LocationTrackingResult> callback) {
        if (geoLocationFactory != null) {
            geoLocationFactory.registerLocationTracking(time, distance, id, type, accuracy, callback);
        }
    }

    @Override
    public void unregisterLocationTracking() {
        if (geoLocationFactory != null) {
            geoLocationFactory.unregisterLocationTracking();
        }
    }

    /**
     * Null is returned without a geolocation factory, so callers cannot treat a null state as "not
     * tracking" with certainty.
     */
    @Override
    public GetLocationTrackingStateCall.LocationTrackingState getLocationTrackingState() {
        if (geoLocationFactory != null) {
            return geoLocationFactory.getLocationTrackingState();
        }
        return null;
    }

    /**
     * Has no parameters and no result; without a data factory it has no effect and cannot report
     * that.
     */
    @Override
    public void setIsChaynsTapp() {
        if (dataFactory != null) {
            dataFactory.setIsChaynsTapp();
        }
    }

    /**
     * Returns null without a data factory. registerAccessTokenChange delivers the same
     * GlobalInformation type, but through loginFactory, so the two can differ in availability.
     */
    @Override
    public GlobalInformation getGlobalInformation() {
        if (dataFactory != null) {
            return dataFactory.getGlobalInformation();
        }
        return null;
    }

    /**
     * Unlike takePictureAndUpload, a missing data factory here leaves the callback uncalled.
     */
    @Override
    public void uploadFile(String url, String identifier, Callback<FileUploadCall.Response> callback) {
        if (dataFactory != null) {
            dataFactory.uploadFile(url, identifier, callback);
        }
    }

    /**
     * All six arguments go to uiActionFactory. The String callback is passed on and is never
     * called here, even when the factory is null.
     */
    @Override
    public void openInternalURL(String url, String reason, boolean noCookie, ShowInternalURL.TYPE type,
                                ShowInternalURL.ANIMATION animation, Callback<String> callback) {
        if (uiActionFactory != null) {
            uiActionFactory.openInternalURL(url, reason, noCookie, type, animation, callback);
        }
    }

    /**
     * Returns nothing, so the outcome can only be seen through other queries such as isFBLoggedIn.
     */
    @Override
    public void silentFacebookConnect() {
        if (loginFactory != null) {
            loginFactory.silentFacebookConnect();
        }
    }

    /**
     * Also returns false when no login factory was supplied.
     */
    @Override
    public boolean isLoggedIn() {
        if (loginFactory != null) {
            return loginFactory.isLoggedIn();
        }
        return false;
    }

    @Override
    public boolean isFBLoggedIn() {
        if (loginFactory != null) {
            return loginFactory.isFBLoggedIn();
        }
        return false;
    }

    /**
     * Neither requestPermissions nor facebookLogin answers the callback when loginFactory is null.
     * Only login in this group falls back to callback(false).
     */
    @Override
    public void requestPermissions(String appId, ArrayList<String> permissions, Callback<Boolean> callback) {
        if (loginFactory != null) {
            loginFactory.requestPermissions(appId, permissions, callback);
        }
    }

    @Override
    public void facebookLogin(String appId, ArrayList<String> permissions, Callback<Boolean> callback) {
        if (loginFactory != null) {
            loginFactory.facebookLogin(appId, permissions, callback);
        }
    }

    /**
     * The fallback answers false before returning, the same value a failed login would give.
     */
    @Override
    public void login(String appId, Callback<Boolean> callback) {
        if (loginFactory != null) {
            loginFactory.login(appId, callback);
        } else {
            callback.callback(false);
        }
    }

    @Override
    public void logout() {
        if (loginFactory != null) {
            loginFactory.logout();
        }
    }

    /**
     * One overload of this method takes the session split into appId, sessionId and personId, and
     * the other takes a single sessionData string. Both forward to loginFactory.
     */
    @Override
    public void openTobitSession(String appId, String sessionId, String personId) {
        if (loginFactory != null) {
            loginFactory.openTobitSession(appId, sessionId, personId);
        }
    }

    @Override
    public void openTobitSession(String sessionData) {
        if (loginFactory != null) {
            loginFactory.openTobitSession(sessionData);
        }
    }

    /**
     * A separate entry point from logout above. Both go to loginFactory, and this class does not
     * relate the two.
     */
    @Override
    public void logoutUser() {
        if (loginFactory != null) {
            loginFactory.logoutUser();
        }
    }

    /**
     * isNFCAvailable and isNFCEnabled both return false without an NFC factory, so callers cannot
     * tell a missing factory from a false answer.
     */
    @Override
    public boolean isNFCAvailable() {
        if (nfcFactory != null) {
            return nfcFactory.isNFCAvailable();
        }
        return false;
    }

    @Override
    public boolean isNFCEnabled() {
        if (nfcFactory != null) {
            return nfcFactory.isNFCEnabled();
        }
        return false;
    }

    /**
     * enableNFC and disableNFC return nothing, so their effect can only be seen through
     * isNFCEnabled.
     */
    @Override
    public void enableNFC() {
        if (nfcFactory != null) {
            nfcFactory.enableNFC();
        }
    }

    @Override
    public void disableNFC() {
        if (nfcFactory != null) {
            nfcFactory.disableNFC();
        }
    }

    /**
     * rfidDuration, isCard and id pass through. Without nfcFactory the callback is not called,
     * unlike scanNFCPersonId and scanNFCRfid below, which answer null.
     */
    @Override
    public void registerNFCRecognition(int rfidDuration, boolean isCard, String id, Callback<NFCScanCardRecognitionCall.NFCRecognitionModel> callback) {
        if (nfcFactory != null) {
            nfcFactory.registerNFCRecognition(rfidDuration, isCard, id, callback);
        }
    }

    @Override
    public void scanNFCPersonId(Callback<String> callback) {
        if (nfcFactory != null) {
            nfcFactory.scanNFCPersonId(callback);
        } else {
            callback.callback(null);
        }
    }

    @Override
    public void scanNFCRfid(Callback<String> callback) {
        if (nfcFactory != null) {
            nfcFactory.scanNFCRfid(callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * Returns null without a network factory, and registerNetworkChange then drops its callback;
     * this class has no unregister method for it.
     */
    @Override
    public RegisterNetworkListenerCall.NetworkInfo getNetworkInfo() {
        if (networkFactory != null) {
            return networkFactory.getNetworkInfo();
        }
        return null;
    }

    @Override
    public void registerNetworkChange(Callback<RegisterNetworkListenerCall.NetworkInfo> callback) {
        if (networkFactory != null) {
            networkFactory.registerNetworkChange(callback);
        }
    }

    /**
     * Takes no arguments; the QR code factory decides what is shown.
     */
    @Override
    public void showOPMQRCode() {
        if (qrCodeFactory != null) {
            qrCodeFactory.showOPMQRCode();
        }
    }

    /**
     * Sent to loginFactory, not qrCodeFactory or uiActionFactory. The rfids list is passed by
     * reference.
     */
    @Override
    public void openOPMTapp(ArrayList<String> rfids) {
        if (loginFactory != null) {
            loginFactory.openOPMTapp(rfids);
        }
    }

    /**
     * Two overloads exist: a one-argument form whose parameter is named id, and an eight-argument
     * form with toolbar and close-button settings. Both go to uiActionFactory.
     */
    @Override
    public void openExternalUrl(String id) {
        if (uiActionFactory != null) {
            uiActionFactory.openExternalUrl(id);
        }
    }

    @Override
    public void openExternalUrl(String url, String reason, int position, String toolbarBackgroundColor,
                                String toolbarTextColor, boolean animation, boolean addCloseButton, String closeButtonText) {
        if (uiActionFactory != null) {
            uiActionFactory.openExternalUrl(url, reason, position, toolbarBackgroundColor,
                    toolbarTextColor, animation, addCloseButton, closeButtonText);
        }
    }

    /**
     * The orientation int is forwarded without range checks.
     */
    @Override
    public void setScreenOrientation(int orientation) {
        if (uiFactory != null) {
            uiFactory.setScreenOrientation(orientation);
        }
    }

    /**
     * Without a UI factory both this getter and getSavedScreenOrientation return -1.
     */
    @Override
    public int getScreenOrientation() {
        if (uiFactory != null) {
            return uiFactory.getScreenOrientation();
        }
        return -1;
    }

    @Override
    public int getSavedScreenOrientation() {
        if (uiFactory != null) {
            return uiFactory.getSavedScreenOrientation();
        }
        return -1;
    }

    /**
     * Saving is a separate factory call from setScreenOrientation, and this class does not apply a
     * saved orientation itself.
     */
    @Override
    public void saveScreenOrientation(int orientation) {
        if (uiFactory != null) {
            uiFactory.saveScreenOrientation(orientation);
        }
    }

    /**
     * url, isLooping and the callback go to audioFactory; without it, the callback is not called.
     */
    @Override
    public void playSound(String url, boolean isLooping, Callback<Void> callback) {
        if (audioFactory != null) {
            audioFactory.playSound(url, isLooping, callback);
        }
    }

    @Override
    public boolean isPlayingRadioStream() {
        if (audioFactory != null) {
            return audioFactory.isPlayingRadioStream();
        }
        return false;
    }

    @Override
    public void startRadioStream() {
        if (audioFactory != null) {
            audioFactory.startRadioStream();
        }
    }

    @Override
    public void stopRadioStream() {
        if (audioFactory != null) {
            audioFactory.stopRadioStream();
        }
    }

    /**
     * No order is enforced here between setRadioStreamUrl and startRadioStream; each call is
     * forwarded on its own.
     */
    @Override
    public void setRadioStreamUrl(String url) {
        if (audioFactory != null) {
            audioFactory.setRadioStreamUrl(url);
        }
    }

    @Override
    public void setRadioStreamBackgroundPlaying(boolean isBackgroundPlaying) {
        if (audioFactory != null) {
            audioFactory.setRadioStreamBackgroundPlaying(isBackgroundPlaying);
        }
    }

    /**
     * showRadioStreamButton and hideRadioStreamButton both use audioFactory, not uiFactory.
     */
    @Override
    public void showRadioStreamButton() {
        if (audioFactory != null) {
            audioFactory.showRadioStreamButton();
        }
    }

    @Override
    public void hideRadioStreamButton() {
        if (audioFactory != null) {
            audioFactory.hideRadioStreamButton();
        }
    }

    /**
     * Pairs with isPTREnabled near the end of the class. Both use uiFactory.
     */
    @Override
    public void enablePTR(boolean enabled) {
        if (uiFactory != null) {
            uiFactory.enablePTR(enabled);
        }
    }

    @Override
    public void showQRCode(String ticket) {
        if (qrCodeFactory != null) {
            qrCodeFactory.showQRCode(ticket);
        }
    }

    /**
     * The fallback answers null, which cannot be told apart from a null result produced by a
     * factory.
     */
    @Override
    public void generateQRCode(String qrString, Callback<String> callback) {
        if (qrCodeFactory != null) {
            qrCodeFactory.generateQRCode(qrString, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * The callback is the second argument, before maxSize and the three flags, and keeps that
     * position when forwarded. Without qrCodeFactory it receives null.
     */
    @Override
    public void scanQRCode(QRScanCall.CameraType camera, Callback<String> callback, int maxSize, boolean showDialog,
                           boolean silentScan, boolean hidden) {
        if (qrCodeFactory != null) {
            qrCodeFactory.scanQRCode(camera, callback, maxSize, showDialog, silentScan, hidden);
        } else {
            callback.callback(null);
        }
    }

    /**
     * Albums can be selected by a long id or by name; both calls go to uiActionFactory and report
     * nothing back.
     */
    @Override
    public void selectAlbumById(long id) {
        if (uiActionFactory != null) {
            uiActionFactory.selectAlbumById(id);
        }
    }

    @Override
    public void selectAlbumByName(String name) {
        if (uiActionFactory != null) {
            uiActionFactory.selectAlbumByName(name);
        }
    }

    /**
     * Four selectors share this shape: a key (id, name, show name or position) plus a url string.
     * All go to uiActionFactory, and none reports whether a tapp matched.
     */
    @Override
    public void selectTappById(int id, String url) {
        if (uiActionFactory != null) {
            uiActionFactory.selectTappById(id, url);
        }
    }

    @Override
    public void selectTappByName(String name, String url) {
        if (uiActionFactory != null) {
            uiActionFactory.selectTappByName(name, url);
        }
    }

    @Override
    public void selectTappByShowName(String name, String url) {
        if (uiActionFactory != null) {
            uiActionFactory.selectTappByShowName(name, url);
        }
    }

    @Override
    public void selectTappByPositition(int position, String url) {
        if (uiActionFactory != null) {
            uiActionFactory.selectTappByPositition(position, url);
        }
    }

    /**
     * type is an int passed through with no mapping here.
     */
    @Override
    public void updateServerData(int type) {
        if (dataFactory != null) {
            dataFactory.updateServerData(type);
        }
    }

    @Override
    public void updateTapp(int locationId) {
        if (dataFactory != null) {
            dataFactory.updateTapp(locationId);
        }
    }

    @Override
    public void updateAccountData() {
        if (dataFactory != null) {
            dataFactory.updateAccountData();
        }
    }

    /**
     * Key and value strings are forwarded with no null or empty check.
     */
    @Override
    public void setSetting(String key, String value) {
        if (dataFactory != null) {
            dataFactory.setSetting(key, value);
        }
    }

    /**
     * Answers null at once when no data factory exists.
     */
    @Override
    public void getShareImagePath(String url, Callback<String> callback) {
        if (dataFactory != null) {
            dataFactory.getShareImagePath(url, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * The Android Intent is forwarded as the same object, together with withTitle.
     */
    @Override
    public void shareContent(Intent shareIntent, boolean withTitle) {
        if (dataFactory != null) {
            dataFactory.shareContent(shareIntent, withTitle);
        }
    }

    /**
     * Returns null, not an empty list, without a data factory.
     */
    @Override
    public ArrayList<String> getSharingApps() {
        if (dataFactory != null) {
            return dataFactory.getSharingApps();
        }
        return null;
    }

    /**
     * type, the image list and the overlay list are forwarded by reference and are not checked
     * against each other.
     */
    @Override
    public void showImageViewer(int type, ArrayList<String> images, ArrayList<ShowPictureCall.PictureItem> overlay) {
        if (uiActionFactory != null) {
            uiActionFactory.showImageViewer(type, images, overlay);
        }
    }

    /**
     * Returns false without an audio factory. In the same case startSpeechRecognition answers
     * null, so checking this first avoids that path.
     */
    @Override
    public boolean isSpeechRecognitionAvailable() {
        if (audioFactory != null) {
            return audioFactory.isSpeechRecognitionAvailable();
        }
        return false;
    }

    @Override
    public void startSpeechRecognition(Intent intent, Callback<ArrayList<String>> callback) {
        if (audioFactory != null) {
            audioFactory.startSpeechRecognition(intent, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * Without a tapp factory the visibility callback is never registered.
     */
    @Override
    public void registerTappVisibilityChange(Callback<OnTappVisibilityChanged.TappEvent> callback) {
        if (tappFactory != null) {
            tappFactory.registerTappVisibilityChange(callback);
        }
    }

    /**
     * Returns 0 without an audio factory. If the value is read with Android AudioManager's
     * constants, 0 is RINGER_MODE_SILENT, so a missing factory would look like a silent ringer.
     */
    @Override
    public int getAudioRingerMode() {
        if (audioFactory != null) {
            return audioFactory.getAudioRingerMode();
        }
        return 0;
    }

    /**
     * text and englishLocale are passed on as given.
     */
    @Override
    public void startTextToSpeech(String text, String englishLocale) {
        if (audioFactory != null) {
            audioFactory.startTextToSpeech(text, englishLocale);
        }
    }

    @Override
    public void toggleTitleImage(boolean show) {
        if (uiFactory != null) {
            uiFactory.toggleTitleImage(show);
        }
    }

    @Override
    public void renewTobitAccessToken() {
        if (loginFactory != null) {
            loginFactory.renewTobitAccessToken();
        }
    }

    /**
     * Answers null without a data factory, unlike uploadFile, which stays silent.
     */
    @Override
    public void takePictureAndUpload(UploadImageCall.Options options, Callback<String> callback) {
        if (dataFactory != null) {
            dataFactory.takePictureAndUpload(options, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * The long array goes over by reference; a null or empty pattern is not checked here.
     */
    @Override
    public void vibrate(long[] duration) {
        if (uiActionFactory != null) {
            uiActionFactory.vibrate(duration);
        }
    }

    @Override
    public void showVideo(String url) {
        if (uiActionFactory != null) {
            uiActionFactory.showVideo(url);
        }
    }

    @Override
    public void showWaitcursor(boolean show) {
        if (uiFactory != null) {
            uiFactory.showWaitcursor(show);
        }
    }

    /**
     * Returns 0 without a tapp factory. Read as an Android color int, 0 is fully transparent, so
     * that value looks the same as a real transparent background.
     */
    @Override
    public int getWebViewBackgroundColor() {
        if (tappFactory != null) {
            return tappFactory.getWebViewBackgroundColor();
        }
        return 0;
    }

    /**
     * Returns 0 without a tapp factory. The setter for this value, setWebViewOverScrollMode, also
     * goes to tappFactory.
     */
    @Override
    public int getWebViewScrollMode() {
        if (tappFactory != null) {
            return tappFactory.getWebViewScrollMode();
        }
        return 0;
    }

    @Override
    public void setWebViewBackgroundColor(int backgroundColor) {
        if (tappFactory != null) {
            tappFactory.setWebViewBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void setWebViewOverScrollMode(int overScrollMode) {
        if (tappFactory != null) {
            tappFactory.setWebViewOverScrollMode(overScrollMode);
        }
    }

    /**
     * Returns null, not an empty list, when no data factory exists.
     */
    @Override
    public ArrayList<JsonPushEventModel> getLastPushNotifications() {
        if (dataFactory != null) {
            return dataFactory.getLastPushNotifications();
        }
        return null;
    }

    /**
     * The FACING_TYPE argument, named front, is forwarded unchanged. Without a data factory the
     * callback is not called.
     */
    @Override
    public void takeHiddenPicture(TakeHiddenPictureCall.FACING_TYPE front, Callback<String> callback) {
        if (dataFactory != null) {
            dataFactory.takeHiddenPicture(front, callback);
        }
    }

    /**
     * refreshData goes to dataFactory and reports a DATA_TYPE through its callback. refreshView
     * below goes to uiActionFactory and has no callback.
     */
    @Override
    public void refreshData(int type, Callback<RefreshDataCall.DATA_TYPE> callback) {
        if (dataFactory != null) {
            dataFactory.refreshData(type, callback);
        }
    }

    @Override
    public void refreshView(int type, boolean clearCache) {
        if (uiActionFactory != null) {
            uiActionFactory.refreshView(type, clearCache);
        }
    }

    /**
     * Without the SumUp factory the payment result callback is never called.
     */
    @Override
    public void requestPayment(SumupPaymentCall.SumupPaymentRequest request, Callback<SumupPaymentCall.SumupPaymentResult> callback) {
        if (sumupPaymentFactory != null) {
            sumupPaymentFactory.requestPayment(request, callback);
        }
    }

    @Override
    public void clearTerminalSettings() {
        if (sumupPaymentFactory != null) {
            sumupPaymentFactory.clearTerminalSettings();
        }
    }

    /**
     * Unlike scanQRCode, this method does not answer the callback when qrCodeFactory is null.
     */
    @Override
    public void hiddenQRScan(boolean enableVibration, QRScanCall.CameraType cameraType, Callback<String> callback) {
        if (qrCodeFactory != null) {
            qrCodeFactory.hiddenQRScan(enableVibration, cameraType, callback);
        }
    }

    /**
     * The seven recording settings pass straight through and nothing is returned.
     */
    @Override
    public void startCameraRecorder(boolean secondaryCamera, CameraRecorderStartCall.CameraType cameraType,
                                    CameraRecorderStartCall.VideoQuality videoQuality, int duration,
                                    String key, String filename, CameraRecorderStartCall.VideoEncoding videoEncoding) {
        if (cameraRecorderFactory != null) {
            cameraRecorderFactory.startCameraRecorder(secondaryCamera, cameraType, videoQuality, duration, key, filename, videoEncoding);
        }
    }

    /**
     * Returns the factory's string when one exists. Otherwise it calls the callback with null and
     * then returns null, so on that path both the callback and the return value give null and the
     * callback runs before the method returns.
     */
    @Override
    public String snapCameraRecorder(Callback<String> callback, String identifier) {
        if (cameraRecorderFactory != null) {
            return cameraRecorderFactory.snapCameraRecorder(callback, identifier);
        } else {
            callback.callback(null);
        }
        return null;
    }

    /**
     * Answers null without an OTA factory.
     */
    @Override
    public void onRequestOtaPermissions(Callback<OtaRequestPermissionsCall.RequestPermissionsResult> callback) {
        if( otaFactory != null) {
            otaFactory.onRequestOtaPermissions(callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * The boxed Long is forwarded as it is, null included.
     */
    @Override
    public void setOtaServerTime(Long unixTime) {
        if( otaFactory != null) {
            otaFactory.setOtaServerTime(unixTime);
        }
    }

    /**
     * tobitId, booking and otaSettings pass through unchanged. Without an OTA factory the result
     * callback receives null.
     */
    @Override
    public void executeOtaCommand(Integer tobitId, OtaSendCommandCall.OtaVehicleBooking booking, OtaSendCommandCall.OtaSettings otaSettings, Callback<OtaSendCommandCall.OtaCommandResult> callback) {
        if( otaFactory != null) {
            otaFactory.executeOtaCommand(tobitId, booking, otaSettings, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * All three methods for pairing, unpairing and listing buttons answer null when flicFactory is
     * null, so they behave alike on that path.
     */
    @Override
    public void pairFlicButton(Integer terminalId, String publicKey, Integer pairFlags, Integer pairingTimeout, Callback<PairFlicCall.PairResult> callback) {
        if( flicFactory != null) {
            flicFactory.pairFlicButton(terminalId, publicKey, pairFlags, pairingTimeout, callback);
        } else {
            callback.callback(null);
        }
    }

    @Override
    public void unpairFlicButton(Integer terminalId, String buttonUuid, Integer statusLedDuration, Callback<PairFlicCall.UnpairResult> callback) {
        if( flicFactory != null) {
            flicFactory.unpairFlicButton(terminalId, buttonUuid, statusLedDuration, callback);
        } else {
            callback.callback(null);
        }
    }

    @Override
    public void listFlicButton(Callback<ListFlicCall.ListFlicResult> callback) {
        if( flicFactory != null) {
            flicFactory.listFlicButton(callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * Neither addPrintJob nor getPrintStatus answers its callback when barforceFactory is null.
     */
    @Override
    public void addPrintJob(BarforcePrintCall.BarforcePrintJob job, Callback<BarforcePrintCall.PrintJobResult> callback) {
    	if(barforceFactory != null) {
            barforceFactory.addPrintJob(job, callback);
        }
    }

    @Override
    public void getPrintStatus(Callback<BarforcePrintStatusCall.PrintStatusResult> callback) {
    	if(barforceFactory != null) {
            barforceFactory.getPrintStatus(callback);
        }
    }

    /**
     * Without a battery factory the status callback is never registered.
     */
    @Override
    public void registerBatteryStatus(Callback<BatteryStatusCall.BatteryInfo> callback) {
        if(batteryFactory != null) {
            batteryFactory.registerBatteryStatus(callback);
        }
    }

    /**
     * Uses a conditional expression with the same null fallback as the if-based methods.
     */
    @Override
    public BatteryStatusCall.BatteryInfo getBatteryInfo() {
        return batteryFactory != null ? batteryFactory.getBatteryInfo() : null;
    }

    @Override
    public void registerDeviceState(Callback<DeviceStateCall.DeviceStateInfo> callback) {
        if(deviceFactory != null) {
            deviceFactory.registerDeviceState(callback);
        }
    }

    /**
     * Returns null without a device factory, like getBatteryInfo above.
     */
    @Override
    public DeviceStateCall.DeviceStateInfo getDeviceStateInfo() {
        return deviceFactory != null ? deviceFactory.getDeviceStateInfo() : null;
    }

    /**
     * Takes the same options type as takePictureAndUpload, but the callback takes Object instead
     * of String. Both answer null without a data factory.
     */
    @Override
    public void takePictureWithResponse(UploadImageCall.Options options, Callback<Object> callback) {
        if(dataFactory != null) {
            dataFactory.takePictureWithResponse(options, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * Routed through uiActionFactory, not dialogFactory, so supplying only a dialog factory does
     * not enable it.
     */
    @Override
    public void showMyChaynsNotificationsDialog(String title, String text) {
        if(uiActionFactory != null) {
            uiActionFactory.showMyChaynsNotificationsDialog(title, text);
        }
    }

    /**
     * Goes to uiActionFactory, while registerSetAdminSwitch earlier goes to uiFactory, so the two
     * need different factories.
     */
    @Override
    public void enableAdminSwitch(boolean show) {
        if(uiActionFactory != null) {
            uiActionFactory.enableAdminSwitch(show);
        }
    }

    /**
     * This method and the Bluetooth methods after it use ifs without braces, each guarding only
     * the one forwarding statement. None of them answers its callback when bluetoothFactory is
     * null.
     */
    @Override
    public void startBluetoothConnectionListener(boolean check, Callback<Object> callback) {
        if(bluetoothFactory != null)
            bluetoothFactory.startBluetoothConnectionListener(check, callback);
    }

    @Override
    public void getConnectedBluetoothDevice(Callback<Object> callback) {
        if(bluetoothFactory != null)
            bluetoothFactory.getConnectedBluetoothDevice(callback);
    }

    @Override
    public void bleScanDevices(boolean scanClassic, String filter, Callback<Integer> callback) {
        if(bluetoothFactory != null)
            bluetoothFactory.bleScanDevices(scanClassic, filter, callback);
    }

    @Override
    public void bleWifiScan(String securityTypes, Callback<Object> callback) {
        if(bluetoothFactory != null)
            bluetoothFactory.bleWifiScan(securityTypes, callback);
    }

    @Override
    public void stopBleWifiScan() {
        if(bluetoothFactory != null)
            bluetoothFactory.stopBleWifiScan();
    }

    /**
     * The credentials travel as plain strings together with the int securityType. Nothing here
     * checks that a password is present.
     */
    @Override
    public void bleConnectWifi(String ssid, String bssid, int securityType, String password, String identity, String anonymousIdentity, Callback<Object> callback) {
        if(bluetoothFactory != null)
            bluetoothFactory.bleConnectWifi(ssid, bssid, securityType, password, identity, anonymousIdentity, callback);
    }

    @Override
    public void showAppInfo() {
        if(uiFactory != null)
            uiFactory.showAppInfo();
    }

    /**
     * Routed to uiFactory, not geoLocationFactory, so it works with a UI factory alone.
     */
    @Override
    public void geoLocationRequest(boolean withPopup, Callback<Boolean> callback) {
        if(uiFactory != null)
            uiFactory.geoLocationRequest(withPopup, callback);
    }

    @Override
    public void bleServer(boolean start, Callback<Object> callback) {
        if(bluetoothFactory != null)
            bluetoothFactory.bleServer(start, callback);
    }

    /**
     * type is a primitive boolean and UUID a boxed Integer; both are forwarded unchanged.
     */
    @Override
    public void startBlePersonSearch(boolean type, Integer UUID, Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> callback) {
        if(bluetoothFactory != null)
            bluetoothFactory.startBlePersonSearch(type, UUID, callback);
    }

    /**
     * The boxed Boolean is forwarded as it is, null included. Returns false without
     * bluetoothFactory.
     */
    @Override
    public boolean bleIdentifierAdvertised(Boolean success) {
        if(bluetoothFactory != null)
            return bluetoothFactory.bleIdentifierAdvertised(success);

        return false;
    }

    /**
     * loginType is an int forwarded without mapping.
     */
    @Override
    public void authProviderLogin(int loginType) {
        if(loginFactory != null)
            loginFactory.authProviderLogin(loginType);
    }

    @Override
    public void chaynsLocationBrowserLogin() {
        if(loginFactory != null)
            loginFactory.chaynsLocationBrowserLogin();
    }

    /**
     * Neither Google Pay method answers its callback without paymentFactory.
     */
    @Override
    public void isGooglePayAvailable(Callback<GooglePayAvailableCall.GooglePayAvailableResponse> callback) {
        if(paymentFactory != null) {
            paymentFactory.isGooglePayAvailable(callback);
        }
    }

    @Override
    public void requestGooglePayPayment(GooglePayPaymentCall.GooglePayPaymentRequest request, Callback<GooglePayPaymentCall.GooglePayPaymentResponse> callback) {
        if(paymentFactory != null) {
            paymentFactory.requestGooglePayPayment(request, callback);
        }
    }

    /**
     * No spotify method here checks that initSpotify ran first; each call is forwarded on its own.
     */
    @Override
    public void initSpotify(String clientId, String redirectUrl){
        if(spotifyFactory != null) {
            spotifyFactory.initSpotify(clientId, redirectUrl);
        }
    }

    /**
     * The short volume is passed through without clamping.
     */
    @Override
    public void setSpotifyVolume(short volume){
        if(spotifyFactory != null) {
            spotifyFactory.setSpotifyVolume(volume);
        }
    }

    @Override
    public void setSpotifyMono(boolean mono){
        if(spotifyFactory != null) {
            spotifyFactory.setSpotifyMono(mono);
        }
    }

    @Override
    public void setSpotifyFadeDuration(long duration){
        if(spotifyFactory != null) {
            spotifyFactory.setSpotifyFadeDuration(duration);
        }
    }

    /**
     * startTimeMs is a long and fadeInDurationMs an int; both pass through without conversion.
     */
    @Override
    public void playSpotify(String uri, long startTimeMs, int fadeInDurationMs){
        if(spotifyFactory != null) {
            spotifyFactory.playSpotify(uri, startTimeMs, fadeInDurationMs);
        }
    }

    @Override
    public void resumeSpotify(){
        if(spotifyFactory != null) {
            spotifyFactory.resumeSpotify();
        }
    }

    @Override
    public void pauseSpotify(){
        if(spotifyFactory != null) {
            spotifyFactory.pauseSpotify();
        }
    }

    /**
     * enable, track and durationMs are forwarded together; the track object is not checked for
     * null.
     */
    @Override
    public void modifySpotifyQueue(boolean enable, SpotifyModifyQueueCall.QueuedTrack track, int durationMs){
        if(spotifyFactory != null) {
            spotifyFactory.modifySpotifyQueue(enable, track, durationMs);
        }
    }

    /**
     * setSpotifyStateCallback and setSpotifyErrorCallback drop their callbacks when spotifyFactory
     * is null.
     */
    @Override
    public void setSpotifyStateCallback(Callback<SpotifySetCallbacksCall.StateInfo> callback){
        if(spotifyFactory != null) {
            spotifyFactory.setSpotifyStateCallback(callback);
        }
    }

    @Override
    public void setSpotifyErrorCallback(Callback<SpotifySetCallbacksCall.ErrorInfo> callback){
        if(spotifyFactory != null) {
            spotifyFactory.setSpotifyErrorCallback(callback);
        }
    }

    /**
     * Returns false without a UI factory, whatever was passed to enablePTR earlier.
     */
    @Override
    public boolean isPTREnabled() {
        if(uiFactory != null)
            return uiFactory.isPTREnabled();

        return false;
    }

    /**
     * The menu item is identified by an int and the icon by a string; both are forwarded
     * unchanged.
     */
    @Override
    public void changeBottomMenuItemIcon(int menuItemName, String icon) {
        if(uiActionFactory != null)
            uiActionFactory.changeBottomMenuItemIcon(menuItemName, icon);
    }

    @Override
    public void doPaylevenPayment(String merchantId, String terminalId, int amount, Currency currency, String cardData, String username, Callback<PaylevenPaymentCall.STATUS> callback) {
    }

    @Override
    public boolean isPaylevenAvailable() {
        return false;
    }

    /**
     * Asks for one permission through uiFactory. requestPermissions earlier goes to loginFactory
     * and takes an appId and a list.
     */
    @Override
    public void requestPermission(RequestPermissionCall.PERMISSIONS permission, Callback<Boolean> callback) {
        if(uiFactory != null) {
            uiFactory.requestPermission(permission, callback);
        }
    }

    /**
     * The id is forwarded without checks; without a UI factory nothing starts.
     */
    @Override
    public void startInternalActivity(int id) {
        if(uiFactory != null) {
            uiFactory.startInternalActivity(id);
        }
    }
}
