package com.Renrivo.labs.blescanner.interfaces;

import com.Renrivo.labs.blescanner.BleScanSettings;
import com.Renrivo.labs.blescanner.enums.ServiceState;

public interface GetServiceStateCallback {
    void onGetServiceState(ServiceState serviceState, BleScanSettings settings);

    void onBindError(Exception e);
}
