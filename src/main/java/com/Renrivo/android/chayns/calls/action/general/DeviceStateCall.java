/*
 * Reports device memory, swap and CPU figures to a script callback. When a callback name is
 * present, call first registers a listener so that each later DeviceStateInfo from the call
 * interface is injected under that name. It then injects the current snapshot from
 * getDeviceStateInfo at once, so the script gets one value immediately and further ones as they
 * arrive.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class DeviceStateCall extends BaseChaynsCall {
    //region members
    @JSONRequired
    private String callback;
    //endregion

    //region actions
    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        // With no callback name, nothing is registered and nothing is sent.
        if (callback != null) {
            aRequestHandler.getCallInterface().registerDeviceState(new Callback<DeviceStateInfo>() {
                @Override
                public void callback(DeviceStateInfo aDeviceStateInfo) {
                    injectJavascript(aRequestHandler, callback, aDeviceStateInfo);
                }
            });
            // This runs after the listener is registered, so an initial value reaches the script
            // even if the listener never fires.
            injectJavascript(aRequestHandler, callback, aRequestHandler.getCallInterface().getDeviceStateInfo());
        }
    }
    //endregion

    //region inner classes
    public static class DeviceStateInfo {
        private float memTotal, memFree, memCached, swapTotal, swapFree, cpuUsage;

        public DeviceStateInfo(final float aMemTotal, final float aMemFree, final float aMemCached, final float aSwapTotal, final float aSwapFree, final float aCPUUsage) {
            memTotal = aMemTotal;
            memFree = aMemFree;
            memCached = aMemCached;
            swapTotal = aSwapTotal;
            swapFree = aSwapFree;
            cpuUsage = aCPUUsage;
        }

        /**
         * Returns this same instance, not a copy.
         */
        public DeviceStateInfo getDeviceStateInfo() {
            return this;
        }
    }
    //endregion
}
