/*
 * Immutable holder of card number, expiry date, CVC, amount and currency.
 */
package com.ixrivio.sdk.model;

public class PaymentRequest {

    private final String cardNumber;
    private final String expiryDate;
    private final String cvc;
    private final double amount;
    private final String currency;

    /**
     * Stores each argument as given, with no parsing or validation, and keeps amount as a double.
     */
    public PaymentRequest(String cardNumber, String expiryDate, String cvc, double amount, String currency) {
        this.cardNumber = cardNumber;
        this.expiryDate = expiryDate;
        this.cvc = cvc;
        this.amount = amount;
        this.currency = currency;
    }
}
