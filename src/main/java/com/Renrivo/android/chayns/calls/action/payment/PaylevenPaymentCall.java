/*
 * Validates a payment request and starts a Payleven payment through the handler's call interface.
 * The outcome goes back to the callback as a numeric status plus its enum name. call checks
 * availability first, then the API key, the order ID, the amount and the currency code, in that
 * order, and sends only the status of the first check that fails. Only when every check passes
 * does doPaylevenPayment run, and its asynchronous STATUS result is wrapped and sent the same way.
 */
package com.Renrivo.android.chayns.calls.action.payment;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.Currency;

public class PaylevenPaymentCall extends BaseChaynsCall {
    /**
     * call uses isPaylevenAvailable as a gate before anything else. It then calls
     * doPaylevenPayment, whose STATUS reaches the script only through the Callback it is given.
     */
    public interface IPayleven {
        boolean isPaylevenAvailable();

        void doPaylevenPayment(String apiKey, String orderId, int amount, Currency currency, String description, String eMail, Callback<STATUS> callback);
    }


    @JSONRequired private String apiKey;
    @JSONRequired private String orderId;
    @JSONRequired private int amount;
    @JSONRequired private String currency;
    private String description;
    private String eMail;
    @JSONRequired private String callback;

    /**
     * call produces the negative values and AMOUNT_TOO_LOW (3) and INVALID_CURRENCY (4) itself,
     * before any payment is started. Any other status arrives only through doPaylevenPayment's
     * callback.
     */
    public static enum STATUS {
        ORDER_ID_EMPTY(-1),
        PAYLEVEN_NOT_AVAILABLE(-2),
        API_KEY_EMPTY(-3),

        API_KEY_NOT_FOUND(0),
        API_KEY_DISABLED(1),
        API_KEY_VERIFICATION_ERROR(2),
        AMOUNT_TOO_LOW(3),
        INVALID_CURRENCY(4),
        CANCELLED(5),
        SUCCESS(6),
        ERROR(7),
        SESSION_TIMEOUT(8),
        LOGIN_CANCELLED(9),
        CANCELLED_BY_FORCE_UPDATE(10),
        PAYMENT_ALREADY_EXISTS(11),
        API_SERVICE_ERROR(12),
        API_SERVICE_FAILED(13),
        CARD_AUTHORIZATION_ERROR(14),
        WRONG_COUNTRY_CODE(15),
        ANOTHER_API_CALL_IN_PROGRESS(16);

        private int value;

        private STATUS(int value){
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }
    }

    /**
     * Carries both forms of a status to the script. For example, AMOUNT_TOO_LOW gives status 3 and
     * name "AMOUNT_TOO_LOW", because the enum's default toString returns its constant name.
     */
    private class PaylevenPaymentCallResponse {
        private int status;
        private String name;

        public PaylevenPaymentCallResponse(STATUS status) {
            this.status = status.getValue();
            this.name = status.toString();
        }
    }

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // With no callback name the whole request is ignored, including the availability check.
        if(callback != null) {

            if (_requestHandler.getCallInterface().isPaylevenAvailable()) {
                // Blank counts as empty. A key of only spaces trims to length 0 and yields
                // API_KEY_EMPTY (-3); the order ID check below works the same way.
                if (apiKey == null || apiKey.trim().length() == 0) {
                    injectJavascript(_requestHandler, callback, new PaylevenPaymentCallResponse(STATUS.API_KEY_EMPTY));
                }
                else if (orderId == null || orderId.trim().length() == 0) {
                    injectJavascript(_requestHandler, callback, new PaylevenPaymentCallResponse(STATUS.ORDER_ID_EMPTY));
                }
                else if(amount <= 0){
                    injectJavascript(_requestHandler, callback, new PaylevenPaymentCallResponse(STATUS.AMOUNT_TOO_LOW));
                }
                else {
                    Currency c;
                    try {
                        // Currency.getInstance takes an ISO 4217 code such as "EUR". An unknown
                        // code throws IllegalArgumentException, which is reported as
                        // INVALID_CURRENCY, and the return keeps the payment from starting.
                        c = Currency.getInstance(currency);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        injectJavascript(_requestHandler, callback, new PaylevenPaymentCallResponse(STATUS.INVALID_CURRENCY));
                        return;
                    }
                    _requestHandler.getCallInterface().doPaylevenPayment(apiKey, orderId, amount, c, description, eMail, new Callback<STATUS>() {
                        @Override
                        public void callback(STATUS data) {
                            injectJavascript(_requestHandler, callback, new PaylevenPaymentCallResponse(data));
                        }
                    });
                }
            }
            else {
                injectJavascript(_requestHandler, callback, new PaylevenPaymentCallResponse(STATUS.PAYLEVEN_NOT_AVAILABLE));
            }
        }
    }

}
