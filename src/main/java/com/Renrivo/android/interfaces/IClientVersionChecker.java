package com.Renrivo.android.interfaces;

import com.Renrivo.android.helpers.ClientVersionChecker;

public interface IClientVersionChecker {

    void callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati status, String message);
}
