/*
 * Gathers twenty-four capability interfaces into one type and declares no members of its own. An
 * object that implements it must supply every method of every parent, so one instance can be
 * handed to code that needs any of these capabilities. Adding a method to any parent interface
 * therefore obliges every implementer of this type to provide it as well.
 */
package com.Renrivo.android.chayns.calls.data;

import com.Renrivo.android.chayns.calls.action.payment.PaylevenPaymentCall;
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

/**
 * Where two parents declare the same signature, one implementation satisfies both. Declaring the
 * same name and parameters with different return types in two parents would stop this interface
 * compiling.
 */
public interface All extends BluetoothFactory, BeaconFactory, UIFactory, DialogFactory, UiActionFactory, AudioFactory, DataFactory, LoginFactory, NFCFactory, TappFactory, QRCodeFactory, OtaFactory, FlicFactory, CameraRecorderFactory, NetworkFactory, GeoLocationFactory, FTLFactory, PaylevenPaymentCall.IPayleven, BatteryFactory, DeviceFactory, SumupPaymentFactory, BarforceFactory, PaymentFactory, SpotifyFactory {}
