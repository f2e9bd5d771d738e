/*
 * Carries a vpa value to be verified and a verification type string, together with the billing
 * session, subscription and mandate ids it relates to. The single constructor takes every value,
 * and each field can be replaced later on its own.
 */
package com.ixrivio.sdk.internal.model;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class VerifyVpaRequest {
    public String vpa;
    public String vpaVerifyType;
    public String billingSessionId;
    public String subscriptionId;
    public String mandateId;

    /**
     * All five parameters are Strings, so swapping two of them, such as subscriptionId and
     * mandateId, still compiles. None is checked, so any of them may be null.
     */
    public VerifyVpaRequest(String vpa, String vpaVerifyType, String billingSessionId, String subscriptionId, String mandateId) {
        this.vpa = vpa;
        this.vpaVerifyType = vpaVerifyType;
        this.billingSessionId = billingSessionId;
        this.subscriptionId = subscriptionId;
        this.mandateId = mandateId;
    }

    public String getVpa() { return vpa; }
    public void setVpa(String vpa) { this.vpa = vpa; }
    public String getVpaVerifyType() { return vpaVerifyType; }
    public void setVpaVerifyType(String vpaVerifyType) { this.vpaVerifyType = vpaVerifyType; }
    public String getBillingSessionId() { return billingSessionId; }
    public void setBillingSessionId(String billingSessionId) { this.billingSessionId = billingSessionId; }
    public String getSubscriptionId() { return subscriptionId; }
    public void setSubscriptionId(String subscriptionId) { this.subscriptionId = subscriptionId; }
    public String getMandateId() { return mandateId; }
    public void setMandateId(String mandateId) { this.mandateId = mandateId; }
}
