package com.Renrivo.android.chayns.calls.data;

public interface ICallsWebview {
    void loadUrl(String url);

    boolean post(Runnable action);

    void addJavascriptInterface(Object object, String name);
}
