/*
 * JavaScript bridge that routes payment calls from the page. It registers under the name
 * chaynsPayment, and call reads the payment action through getBaseCall. For each of five known
 * actions it hands the JSON to executeCall with the matching RootChaynsCall type, so parsing and
 * error reporting follow BaseCallsInterface. Empty input, a null base call and unlisted actions
 * are ignored without reaching the error listener.
 */
package com.Renrivo.android.chayns.calls;

import android.webkit.JavascriptInterface;

import com.Renrivo.android.chayns.calls.action.base.ActionBaseCall;
import com.Renrivo.android.chayns.calls.action.base.RootChaynsCall;
import com.Renrivo.android.chayns.calls.action.payment.ClearSumupTerminalSettingsCall;
import com.Renrivo.android.chayns.calls.action.payment.GooglePayAvailableCall;
import com.Renrivo.android.chayns.calls.action.payment.GooglePayPaymentCall;
import com.Renrivo.android.chayns.calls.action.payment.PaylevenPaymentCall;
import com.Renrivo.android.chayns.calls.action.payment.SumupPaymentCall;
import com.Renrivo.android.chayns.calls.data.All;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.google.gson.reflect.TypeToken;

public class PaymentCallsInterface extends BaseCallsInterface {

	/**
	 * Name passed to addJavascriptInterface; page scripts reach this bridge under it.
	 */
	private static final String JS_INTERFACE = "chaynsPayment";

	/**
	 * Registers itself during construction, so a non-null web view is required here and the bridge
	 * is reachable as soon as the object exists.
	 */
	public PaymentCallsInterface(All callInterface, ICallsWebview webView) {
		super(callInterface, webView);

		/*
		 * Aktivieren des JavascriptInterface der Webview
		 */
        getWebView().addJavascriptInterface(this, JS_INTERFACE);
	}

	
	/**
	 * Each TypeToken is an anonymous subclass that captures the full generic type, letting Gson
	 * build for example RootChaynsCall<PaylevenPaymentCall> rather than a raw RootChaynsCall.
	 */
	@Override
	@JavascriptInterface
	@SuppressWarnings("unchecked")
    public void call(String action) {
		// Null or empty strings return at once, with no parsing and no error report.
		if (action != null && action.length() > 0) {
			
            // This parse runs outside executeCall's try block, so malformed JSON throws from here
            // and is not reported to the error listener.
            ActionBaseCall baseCall = getBaseCall(action);
			if(baseCall != null){
                switch(baseCall.getPaymentAction()){
				
					case PAYLEVEN_PAYMENT:
					    executeCall(baseCall, action, new TypeToken<RootChaynsCall<PaylevenPaymentCall>>(){}.getType());
					    break;
					    
					case SUMUP_PAYMENT:
					    executeCall(baseCall, action, new TypeToken<RootChaynsCall<SumupPaymentCall>>(){}.getType());
					    break;
					    
					case CLEAR_SUMUP_TERMINAL_SETTINGS:
                       executeCall(baseCall, action, new TypeToken<RootChaynsCall<ClearSumupTerminalSettingsCall>>(){}.getType());
                        break;
                        
                    case GOOGLEPAY_AVAILABLE:
                       executeCall(baseCall, action, new TypeToken<RootChaynsCall<GooglePayAvailableCall>>(){}.getType());
                        break;
                        
                    case GOOGLEPAY_PAYMENT:
                       executeCall(baseCall, action, new TypeToken<RootChaynsCall<GooglePayPaymentCall>>(){}.getType());
                        break;
					    
                    // Payment actions other than these five end here and are dropped, unlike an
                    // unresolved action inside executeCall, which is reported as an unknown call.
                    default: break;
                }
			}

		}
	}
	

}
