/*
 * Holds the chosen payment method together with fields for a UPI or a card payment. All fields are
 * reference types that start as null. CheckoutPayload extends this class and fills the method and
 * UPI fields through these setters, so anything added here also applies to checkout payloads.
 * Every field is public as well as reachable by accessor, and neither path checks values.
 */
package com.ixrivio.sdk.internal.model;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PaymentDetails {
    /**
     * Nothing here ties this value to which group of fields is filled. The UPI and card fields can
     * both be set at the same time.
     */
    public String payMethod;
    
    // UPI specific
    public String upiId;
    public String upiBeneficiary;
    public String upiChannel;
    public String upiAppName;
    public String deviceOS;

    // Card specific
    public Integer bank;
    /**
     * The expiry month and year are separate strings, so their format, such as 07 or 7, is
     * whatever the caller supplies.
     */
    public String cardNumber;
    public String cardBeneficiary;
    public String cardExpireMonth;
    public String cardExpireYear;
    public String cardCVV;

    /**
     * Neither CheckoutPayload constructor sets this field or encTaxIdentity, so both stay null
     * unless assigned.
     */
    public String payMethodId;
    public String encTaxIdentity;

    public String getPayMethod() { return payMethod; }
    public void setPayMethod(String payMethod) { this.payMethod = payMethod; }
    public String getUpiId() { return upiId; }
    public void setUpiId(String upiId) { this.upiId = upiId; }
    public String getUpiBeneficiary() { return upiBeneficiary; }
    public void setUpiBeneficiary(String upiBeneficiary) { this.upiBeneficiary = upiBeneficiary; }
    public String getUpiChannel() { return upiChannel; }
    public void setUpiChannel(String upiChannel) { this.upiChannel = upiChannel; }
    public String getUpiAppName() { return upiAppName; }
    public void setUpiAppName(String upiAppName) { this.upiAppName = upiAppName; }
    public String getDeviceOS() { return deviceOS; }
    public void setDeviceOS(String deviceOS) { this.deviceOS = deviceOS; }
    public Integer getBank() { return bank; }
    public void setBank(Integer bank) { this.bank = bank; }
    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public String getCardBeneficiary() { return cardBeneficiary; }
    public void setCardBeneficiary(String cardBeneficiary) { this.cardBeneficiary = cardBeneficiary; }
    public String getCardExpireMonth() { return cardExpireMonth; }
    public void setCardExpireMonth(String cardExpireMonth) { this.cardExpireMonth = cardExpireMonth; }
    public String getCardExpireYear() { return cardExpireYear; }
    public void setCardExpireYear(String cardExpireYear) { this.cardExpireYear = cardExpireYear; }
    public String getCardCVV() { return cardCVV; }
    public void setCardCVV(String cardCVV) { this.cardCVV = cardCVV; }
    public String getPayMethodId() { return payMethodId; }
    public void setPayMethodId(String payMethodId) { this.payMethodId = payMethodId; }
    public String getEncTaxIdentity() { return encTaxIdentity; }
    public void setEncTaxIdentity(String encTaxIdentity) { this.encTaxIdentity = encTaxIdentity; }
}
