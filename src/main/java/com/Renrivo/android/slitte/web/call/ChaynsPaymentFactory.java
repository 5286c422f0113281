package com.Renrivo.android.slitte.web.call;

import android.support.annotation.NonNull;

import com.Renrivo.android.chayns.calls.action.payment.GooglePayAvailableCall;
import com.Renrivo.android.chayns.calls.action.payment.GooglePayPaymentCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.PaymentFactory;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChaynsPaymentFactory implements PaymentFactory {

    public static final int GOOGLE_PAYMENT_REQUEST_CODE = 31245;

    private IChaynsWebView webview;
    private PaymentsClient paymentsClient;
    private Gson gson;

    public ChaynsPaymentFactory(IChaynsWebView webview) {
        this.webview = webview;
        this.paymentsClient = Wallet.getPaymentsClient(this.webview.getActivity(), new Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION).build());
        this.gson = new Gson();
    }

    @Override
    public void isGooglePayAvailable(final Callback<GooglePayAvailableCall.GooglePayAvailableResponse> callback) {
        IsReadyToPayRequest request = IsReadyToPayRequest.newBuilder()
                .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                .build();
        paymentsClient.isReadyToPay(request).addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                try {
                    boolean result = task.getResult(ApiException.class);
                    if(callback != null) {
                        callback.callback(new GooglePayAvailableCall.GooglePayAvailableResponse(result));
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                    if(callback != null) {
                        callback.callback(new GooglePayAvailableCall.GooglePayAvailableResponse(false));
                    }
                }
            }
        });
    }

    @Override
    public void requestGooglePayPayment(GooglePayPaymentCall.GooglePayPaymentRequest request, final Callback<GooglePayPaymentCall.GooglePayPaymentResponse> callback) {
        if(request.getAmount() == 0) {
            if(callback != null) {
                callback.callback(null);
            }
            return;
        }
        if(request.getPublishableKey() == null || request.getPublishableKey().length() == 0) {
            if(callback != null) {
                callback.callback(null);
            }
            return;
        }

        this.webview.setCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST, new IValueCallback<PaymentData>() {
            @Override
            public void callback(PaymentData result) {
                if(result != null) {
                    result.getCardInfo();
                    UserAddress address = result.getShippingAddress();
                    String tokenizedData = result.getPaymentMethodToken().getToken();
                    JSONObject tokenJSONObject = null;
                    try {
                        tokenJSONObject = new JSONObject(tokenizedData);
                    } catch (JSONException e) {
                        callback.callback(null);
                        return;
                    }
                    GooglePayPaymentCall.GooglePayPaymentAddressResponse addressResponse = null;
                    if(address != null) {
                        addressResponse = new GooglePayPaymentCall.GooglePayPaymentAddressResponse();
                        addressResponse.setName(address.getName());
                        addressResponse.setAddress1(address.getAddress1());
                        addressResponse.setAddress2(address.getAddress2());
                        addressResponse.setAddress3(address.getAddress3());
                        addressResponse.setAddress4(address.getAddress4());
                        addressResponse.setAddress5(address.getAddress5());
                        addressResponse.setAdministrativeArea(address.getAdministrativeArea());
                        addressResponse.setLocality(address.getLocality());
                        addressResponse.setCountryCode(address.getCountryCode());
                        addressResponse.setPostalCode(address.getPostalCode());
                        addressResponse.setSortingCode(address.getSortingCode());
                        addressResponse.setPhoneNumber(address.getPhoneNumber());
                        addressResponse.setPostBox(address.isPostBox());
                        addressResponse.setCompanyName(address.getCompanyName());
                        addressResponse.setEmailAddress(address.getEmailAddress());
                    }

                    GooglePayPaymentCall.GooglePayPaymentResponse response = new GooglePayPaymentCall.GooglePayPaymentResponse();
                    response.setGooglePayToken(tokenJSONObject);
                    response.setAddress(addressResponse);
                    response.setEmail(result.getEmail());
                    callback.callback(response);
                } else {
                    callback.callback(null);
                }
            }
        });

        PaymentDataRequest googleRequest = this.createPaymentDataRequest(request);
        if(googleRequest != null) {
            Task<PaymentData> data = this.paymentsClient.loadPaymentData(googleRequest);
            AutoResolveHelper.resolveTask(data, this.webview.getActivity(), GOOGLE_PAYMENT_REQUEST_CODE);
        }
    }

    private PaymentDataRequest createPaymentDataRequest(GooglePayPaymentCall.GooglePayPaymentRequest request) {

        String price = ""+(((double)request.getAmount())/100);
        String currency = "EUR";
        if(request.getCurrency() != null && request.getCurrency().length() > 0) {
            currency = request.getCurrency();
        }
        boolean isUIRequired = true;
        if(request.getUiRequired() != null) {
            isUIRequired = request.getUiRequired();
        }
        boolean phoneNumberRequired = false;
        if(request.getPhoneRequired() != null) {
            phoneNumberRequired = request.getPhoneRequired();
        }
        boolean shippingAddressRequired = false;
        if(request.getShippingAddressRequired() != null) {
            shippingAddressRequired = request.getShippingAddressRequired();
        }

        // default card networks, replaced by the requested ones if any are valid
        List<Integer> networks = Arrays.asList(1, 2, 5, 4);
        if(request.getAllowedCards() != null && request.getAllowedCards().size() > 0) {
            List<Integer> newNetworks = new ArrayList<>();
            for(Integer integer : request.getAllowedCards()) {
                if(integer >= 1 && integer <= 6) {
                    newNetworks.add(integer);
                }
            }
            if(newNetworks.size() > 0) {
                networks = newNetworks;
            }
        }

        PaymentDataRequest.Builder builder = PaymentDataRequest.newBuilder()
                .setTransactionInfo(
                        TransactionInfo.newBuilder()
                                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                                .setTotalPrice(price)
                                .setCurrencyCode(currency)
                                .build())
                .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                .setEmailRequired(true)
                .setUiRequired(isUIRequired)
                .setPhoneNumberRequired(phoneNumberRequired)
                .setShippingAddressRequired(shippingAddressRequired)
                .setCardRequirements(
                        CardRequirements.newBuilder()
                                .addAllowedCardNetworks(
                                        networks
                                )
                                .build()
                );
        builder.setPaymentMethodTokenizationParameters(this.createTokenizationParameters(request.getPublishableKey()));
        return builder.build();
    }

    private PaymentMethodTokenizationParameters createTokenizationParameters(String publishableKey) {
        return PaymentMethodTokenizationParameters.newBuilder()
                .setPaymentMethodTokenizationType(WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY)
                .addParameter("gateway", "stripe")
                .addParameter("stripe:publishableKey", publishableKey)
                .addParameter("stripe:version", "5.1.0")
                .build();
    }
}
