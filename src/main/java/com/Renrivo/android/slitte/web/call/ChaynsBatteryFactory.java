package com.Renrivo.android.slitte.web.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.Renrivo.android.chayns.calls.action.general.BatteryStatusCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.BatteryFactory;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsBatteryFactory implements BatteryFactory {

    private final IChaynsWebView webView;
    private BroadcastReceiver batteryReceiver;

    public ChaynsBatteryFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void registerBatteryStatus(final Callback<BatteryStatusCall.BatteryInfo> callback) {
        if (batteryReceiver != null) {
            SlitteApp.getAppContext().unregisterReceiver(batteryReceiver);
        }
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (webView.getActivity() == null || webView.getActivity().isFinishing()) {
                    context.unregisterReceiver(this);
                    batteryReceiver = null;
                    return;
                }
                callback.callback(toBatteryInfo(intent));
            }
        };
        SlitteApp.getAppContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public BatteryStatusCall.BatteryInfo getBatteryInfo() {
        return toBatteryInfo(SlitteApp.getAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    private BatteryStatusCall.BatteryInfo toBatteryInfo(Intent battery) {
        if (battery == null) {
            return null;
        }
        String plugType;
        switch (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            case BatteryManager.BATTERY_PLUGGED_USB: plugType = "USB"; break;
            case BatteryManager.BATTERY_PLUGGED_AC: plugType = "AC"; break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS: plugType = "WIRELESS"; break;
            default: plugType = "NONE";
        }
        String status;
        switch (battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
            case BatteryManager.BATTERY_STATUS_CHARGING: status = "CHARGING"; break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING: status = "DISCHARGING"; break;
            case BatteryManager.BATTERY_STATUS_FULL: status = "FULL"; break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING: status = "NOT_CHARGING"; break;
            default: status = "UNKNOWN";
        }
        BatteryManager batteryManager = (BatteryManager) SlitteApp.getAppContext().getSystemService(Context.BATTERY_SERVICE);
        // voltage in V, temperature in °C, current in mA
        return new BatteryStatusCall.BatteryInfo(plugType,
                battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f,
                battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f,
                battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1),
                battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1),
                "CHARGING".equals(status),
                batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / 1000f,
                status);
    }
}
