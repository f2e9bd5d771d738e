/*
 * Holds three string values for a billing session: its id, a token and a payment method type. The
 * constructor sets all three, and each can be replaced later through its own setter.
 */
package com.ixrivio.sdk.internal.model;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class BillingSessionDetailsResponse {
    private String billingSessionId;
    private String token;
    private String paymentMethodType;

    /**
     * None of the arguments is checked, so any of them may be null, and the matching getter then
     * returns null.
     */
    public BillingSessionDetailsResponse(String billingSessionId, String token, String paymentMethodType) {
        this.billingSessionId = billingSessionId;
        this.token = token;
        this.paymentMethodType = paymentMethodType;
    }

    public String getBillingSessionId() { return billingSessionId; }
    public String getToken() { return token; }
    public String getPaymentMethodType() { return paymentMethodType; }
    
    public void setBillingSessionId(String billingSessionId) { this.billingSessionId = billingSessionId; }
    public void setToken(String token) { this.token = token; }
    public void setPaymentMethodType(String paymentMethodType) { this.paymentMethodType = paymentMethodType; }
}
