/*
 * Base for JavaScript bridges that take JSON call strings from a web view and run them. A
 * subclass's call reads the action with getBaseCall, then passes the JSON and a generic type to
 * executeCall. That method deserializes a RootChaynsCall, runs the contained action against this
 * interface and reports failures to the error listener. Both steps share one Gson instance, which
 * setErrorListener rebuilds, and injectJavascript sends script back through loadUrl.
 */
package com.Renrivo.android.chayns.calls;

import com.Renrivo.android.chayns.calls.action.base.ActionBaseCall;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.RegisterErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.base.RootChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.CallAnnotationDeserializer;
import com.Renrivo.android.chayns.calls.action.base.validation.ChaynsCallException;
import com.Renrivo.android.chayns.calls.data.All;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public abstract class BaseCallsInterface {

    private All callInterface;
    private ICallsWebview webView;
    /**
     * Shared by getBaseCall and executeCall and rebuilt by setErrorListener, so the deserializer a
     * call meets depends on whether a listener was set before it arrived.
     */
    private Gson gson;
    
    //Listener
    private Callback<RegisterErrorListenerCall.RegisterErrorListenerCallResponse> errorListener;

    public BaseCallsInterface(All callInterface, ICallsWebview webView) {
        this.callInterface = callInterface;
        this.webView = webView;

        gson = new Gson();
    }

    public All getCallInterface() {
        return callInterface;
    }

    public ICallsWebview getWebView() {
        return webView;
    }
    
    public String getJSONString(Object object){
        return gson.toJson(object);
    }

    public Callback<RegisterErrorListenerCall.RegisterErrorListenerCallResponse> getErrorListener() {
        return errorListener;
    }

    /**
     * A non-null listener makes gson parse RootChaynsCall through CallAnnotationDeserializer;
     * passing null goes back to a plain Gson.
     */
    public void setErrorListener(Callback<RegisterErrorListenerCall.RegisterErrorListenerCallResponse> errorListener) {
        this.errorListener = errorListener;
        if(errorListener != null){
            gson = new GsonBuilder().registerTypeAdapter(RootChaynsCall.class, new CallAnnotationDeserializer<>()).create();
        }else{
            gson = new Gson();
        }
    }

    public abstract void call(String json);

    /**
     * Parses the whole JSON as ActionBaseCall only to learn its action; subclasses switch on it to
     * pick the concrete type.
     */
    protected ActionBaseCall getBaseCall(String json) {
        return gson.fromJson(json, ActionBaseCall.class);
    }
    
    @SuppressWarnings("rawtypes")
    protected <T extends BaseChaynsCall> void executeCall(ActionBaseCall baseCall, String json, Type type) {
        try {
            RootChaynsCall<? extends T> rootChaynsCall = gson.fromJson(json, type);
            T action = rootChaynsCall.getValue();
            // A null action is reported as UNKOWN_CALL, with the message formatted from that
            // ordinal; with no listener set it is dropped silently.
            if (action != null) {
                action.call(this);
            } else {
                if (errorListener != null) {
                    errorListener.callback(new RegisterErrorListenerCall.RegisterErrorListenerCallResponse(json, baseCall != null ? baseCall.getAction().ordinal() : -1, RegisterErrorListenerCall.ErrorCodes.UNKOWN_CALL, String.format(RegisterErrorListenerCall.MESSAGE_UNKOWN_CALL, baseCall != null ? baseCall.getAction().ordinal() : -1)));
                }
            }
        } catch (Exception e) {
            // Every exception, including Gson's parse errors, is caught here, so it does not reach
            // the JavaScript caller. A ChaynsCallException keeps its own error code and message;
            // anything else becomes UNKNOWN_ERROR with the exception's message.
            e.printStackTrace();
            if (getErrorListener() != null) {
                if (e instanceof ChaynsCallException) {
                    ChaynsCallException ce = (ChaynsCallException) e;
                    getErrorListener().callback(new RegisterErrorListenerCall.RegisterErrorListenerCallResponse(json, baseCall != null ? baseCall.getAction().ordinal() : -1, ce.getErrorCode(), ce.getMessage()));
                } else {
                    getErrorListener().callback(new RegisterErrorListenerCall.RegisterErrorListenerCallResponse(json, baseCall != null ? baseCall.getAction().ordinal() : -1, RegisterErrorListenerCall.ErrorCodes.UNKNOWN_ERROR, e.getMessage()));
                }
            }
        }
    }

    protected void injectJavascript(final String javascript) {
        if (webView != null) {
            // Defers loadUrl to a Runnable handed to webView.post instead of running it on the
            // calling thread, which for JavascriptInterface calls is a background thread; without
            // a web view nothing happens.
            webView.post(new Runnable() {

                @Override
                public void run() {
                    getWebView().loadUrl(javascript);                    
                }
            });            
        }
    }
}
