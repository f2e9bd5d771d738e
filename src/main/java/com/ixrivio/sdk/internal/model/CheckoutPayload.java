/*
 * Extends the payment details model with ids for a billing session, subscription, invoice, mandate
 * and transaction, plus a billing-address flag, so one object carries both the payment method
 * fields and the records they apply to. Fields are public and also reachable through getters and
 * setters, so both paths change the same state.
 */
package com.ixrivio.sdk.internal.model;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CheckoutPayload extends PaymentDetails {
    public String billingSessionId;
    public String subscriptionId;
    public String invoiceId;
    public String mandateId;
    public String txnId;
    /**
     * A boxed Boolean, so null means unset and is distinct from false.
     */
    public Boolean sameAsBilling;

    /**
     * Leaves every field, including the inherited ones, null.
     */
    public CheckoutPayload() {
    }

    /**
     * Sets the billing session id and four inherited fields through the parent's setters. Every
     * other field, such as subscriptionId or the card fields, stays null until assigned.
     */
    public CheckoutPayload(String billingSessionId, String payMethod, String upiChannel, String upiAppName, String deviceOS) {
        this.billingSessionId = billingSessionId;
        this.setPayMethod(payMethod);
        this.setUpiChannel(upiChannel);
        this.setUpiAppName(upiAppName);
        this.setDeviceOS(deviceOS);
    }

    public String getBillingSessionId() { return billingSessionId; }
    public void setBillingSessionId(String billingSessionId) { this.billingSessionId = billingSessionId; }
    public String getSubscriptionId() { return subscriptionId; }
    public void setSubscriptionId(String subscriptionId) { this.subscriptionId = subscriptionId; }
    public String getInvoiceId() { return invoiceId; }
    public void setInvoiceId(String invoiceId) { this.invoiceId = invoiceId; }
    public String getMandateId() { return mandateId; }
    public void setMandateId(String mandateId) { this.mandateId = mandateId; }
    public String getTxnId() { return txnId; }
    public void setTxnId(String txnId) { this.txnId = txnId; }
    public Boolean getSameAsBilling() { return sameAsBilling; }
    public void setSameAsBilling(Boolean sameAsBilling) { this.sameAsBilling = sameAsBilling; }
}
