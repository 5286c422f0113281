package com.Renrivo.android.chayns.calls.action.payment;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.util.List;

/**
 * Startet eine Zahlung über Google Pay.
 */
public class GooglePayPaymentCall extends BaseChaynsCall {

    @JSONRequired private String callback;
    @JSONRequired private GooglePayPaymentRequest request;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (callback != null && request != null) {
            _requestHandler.getCallInterface().requestGooglePayPayment(request, new Callback<GooglePayPaymentResponse>() {
                @Override
                public void callback(GooglePayPaymentResponse data) {
                    injectJavascript(_requestHandler, callback, data);
                }
            });
        }
    }

    @SuppressWarnings("unused")
    public static class GooglePayPaymentRequest {
        private int amount;
        private String currency;
        private String publishableKey;
        private Boolean uiRequired;
        private Boolean phoneRequired;
        private Boolean shippingAddressRequired;
        private List<Integer> allowedCards;

        public int getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getPublishableKey() {
            return publishableKey;
        }

        public Boolean getUiRequired() {
            return uiRequired;
        }

        public Boolean getPhoneRequired() {
            return phoneRequired;
        }

        public Boolean getShippingAddressRequired() {
            return shippingAddressRequired;
        }

        public List<Integer> getAllowedCards() {
            return allowedCards;
        }
    }

    @SuppressWarnings("unused")
    public static class GooglePayPaymentResponse {
        private JsonElement googlePayToken;
        private GooglePayPaymentAddressResponse address;
        private String email;

        public void setGooglePayToken(JSONObject googlePayToken) {
            this.googlePayToken = googlePayToken != null ? new JsonParser().parse(googlePayToken.toString()) : null;
        }

        public void setAddress(GooglePayPaymentAddressResponse address) {
            this.address = address;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    @SuppressWarnings("unused")
    public static class GooglePayPaymentAddressResponse {
        private String name;
        private String address1;
        private String address2;
        private String address3;
        private String address4;
        private String address5;
        private String administrativeArea;
        private String locality;
        private String countryCode;
        private String postalCode;
        private String sortingCode;
        private String phoneNumber;
        private boolean postBox;
        private String companyName;
        private String emailAddress;

        public void setName(String name) { this.name = name; }
        public void setAddress1(String address1) { this.address1 = address1; }
        public void setAddress2(String address2) { this.address2 = address2; }
        public void setAddress3(String address3) { this.address3 = address3; }
        public void setAddress4(String address4) { this.address4 = address4; }
        public void setAddress5(String address5) { this.address5 = address5; }
        public void setAdministrativeArea(String administrativeArea) { this.administrativeArea = administrativeArea; }
        public void setLocality(String locality) { this.locality = locality; }
        public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
        public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
        public void setSortingCode(String sortingCode) { this.sortingCode = sortingCode; }
        public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
        public void setPostBox(boolean postBox) { this.postBox = postBox; }
        public void setCompanyName(String companyName) { this.companyName = companyName; }
        public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
    }
}
