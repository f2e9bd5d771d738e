/*
 * Holds immutable inputs for one UPI payment: a billing session id, a session token, a terms view
 * id, a style resource, an optional preselected UPI app and a polling interval in milliseconds.
 * Getters return the stored values unchanged.
 */
package com.ixrivio.sdk.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

public class UpiPaymentRequest {

    private final String billingSessionId;
    private final String sessionToken;
    private final String termsAndConditionsViewId;
    private final int themeResId;
    @Nullable
    private final UpiApp selectedUpiApp;
    /**
     * Interval in milliseconds, kept as given; nothing here enforces a minimum or a positive
     * value.
     */
    private final long pollingIntervalMs;

    /**
     * The NonNull annotations are lint hints only, so each argument is stored as passed;
     * selectedUpiApp may be null to mean none chosen.
     */
    public UpiPaymentRequest(@NonNull String billingSessionId,
                             @NonNull String sessionToken,
                             @NonNull String termsAndConditionsViewId,
                             @StyleRes int themeResId,
                             @Nullable UpiApp selectedUpiApp,
                             long pollingIntervalMs) {
        this.billingSessionId = billingSessionId;
        this.sessionToken = sessionToken;
        this.termsAndConditionsViewId = termsAndConditionsViewId;
        this.themeResId = themeResId;
        this.selectedUpiApp = selectedUpiApp;
        this.pollingIntervalMs = pollingIntervalMs;
    }

    @NonNull public String getBillingSessionId() { return billingSessionId; }
    @NonNull public String getSessionToken() { return sessionToken; }
    @NonNull public String getTermsAndConditionsViewId() { return termsAndConditionsViewId; }
    @StyleRes public int getThemeResId() { return themeResId; }
    @Nullable public UpiApp getSelectedUpiApp() { return selectedUpiApp; }
    public long getPollingIntervalMs() { return pollingIntervalMs; }
}
