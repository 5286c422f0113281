/*
 * Forwards a BLE person search to the BlePersonFinderManager obtained for the web view's activity.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.FindBleAirdentifyCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.manager.BlePersonFinderManager;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsBluetoothFactoryMyChaynsExtension {

    public ChaynsBluetoothFactoryMyChaynsExtension() {
    }

    /**
     * The argument order changes on the way through: the flag comes first, then the identifier
     * filter, then the callback.
     */
    public void startBlePersonSearch(boolean mobileNumber, Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> callback, Integer identifyToSearch, IChaynsWebView webView) {
        BlePersonFinderManager.get(webView.getActivity()).searchPersons(mobileNumber, identifyToSearch, callback);
    }
}
