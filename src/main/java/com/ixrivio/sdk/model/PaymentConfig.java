/*
 * Holds immutable settings for one payment: a terms view id, a style resource, a billing session
 * id, a token, a publish key and the payment method type. The payment method type is one of the
 * two string constants below, and defaults to card when it is not given.
 */
package com.ixrivio.sdk.model;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

public class PaymentConfig {

    /**
     * Accepted values for paymentMethodType; the five-argument constructor falls back to the card
     * value.
     */
    public static final String PAYMENT_METHOD_CARD = "CARD";
    public static final String PAYMENT_METHOD_UPI = "UPI";

    private final String termsAndConditionsViewId;
    private final int themeResId;
    private final String billingSessionId;
    private final String token;
    private final String publishKey;
    private final String paymentMethodType;

    /**
     * The NonNull and StyleRes annotations are lint hints only, so each argument is stored as
     * passed, with no runtime check.
     */
    public PaymentConfig(@NonNull String termsAndConditionsViewId,
                         @StyleRes int themeResId,
                         @NonNull String billingSessionId,
                         @NonNull String token,
                         @NonNull String publishKey,
                         @NonNull String paymentMethodType) {
        this.termsAndConditionsViewId = termsAndConditionsViewId;
        this.themeResId = themeResId;
        this.billingSessionId = billingSessionId;
        this.token = token;
        this.publishKey = publishKey;
        this.paymentMethodType = paymentMethodType;
    }

    /**
     * Delegates to the full constructor with PAYMENT_METHOD_CARD, so configs built this way always
     * report "CARD" as their method type.
     */
    public PaymentConfig(@NonNull String termsAndConditionsViewId,
                         @StyleRes int themeResId,
                         @NonNull String billingSessionId,
                         @NonNull String token,
                         @NonNull String publishKey) {
        this(termsAndConditionsViewId, themeResId, billingSessionId, token, publishKey, PAYMENT_METHOD_CARD);
    }

    @NonNull public String getTermsAndConditionsViewId() { return termsAndConditionsViewId; }
    @StyleRes public int getThemeResId() { return themeResId; }
    @NonNull public String getBillingSessionId() { return billingSessionId; }
    @NonNull public String getToken() { return token; }
    @NonNull public String getPublishKey() { return publishKey; }
    @NonNull public String getPaymentMethodType() { return paymentMethodType; }
}
