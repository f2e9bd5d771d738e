/*
 * Payment outcome with three states, success, failure and pending, plus an optional transaction
 * id, raw status string and PaymentError. Unlike PaymentResponse it has no cancelled or timeout
 * state and no boolean flag. Status alone decides the outcome.
 */
package com.ixrivio.sdk.model;

import androidx.annotation.Nullable;

public class PaymentResult {

    /**
     * Only three states; callers that need cancellation use onCancel in PaymentResultListener
     * instead of a status.
     */
    public enum Status {
        SUCCESS,
        FAILURE,
        PENDING
    }

    private final Status status;
    @Nullable
    private final String transactionId;
    @Nullable
    private final String rawStatus;
    /**
     * Set only by failure(); success() and pending() leave it null.
     */
    @Nullable
    private final PaymentError error;

    /**
     * Public, so any combination is possible, including FAILURE without an error; the factories
     * below are the consistent forms.
     */
    public PaymentResult(Status status,
                         @Nullable String transactionId,
                         @Nullable String rawStatus,
                         @Nullable PaymentError error) {
        this.status = status;
        this.transactionId = transactionId;
        this.rawStatus = rawStatus;
        this.error = error;
    }

    public static PaymentResult success(@Nullable String transactionId, @Nullable String rawStatus) {
        return new PaymentResult(Status.SUCCESS, transactionId, rawStatus, null);
    }

    public static PaymentResult pending(@Nullable String transactionId, @Nullable String rawStatus) {
        return new PaymentResult(Status.PENDING, transactionId, rawStatus, null);
    }

    /**
     * Unlike PaymentResponse.failure, the error is stored without being read, so a null error does
     * not throw here.
     */
    public static PaymentResult failure(@Nullable String transactionId,
                                        @Nullable String rawStatus,
                                        PaymentError error) {
        return new PaymentResult(Status.FAILURE, transactionId, rawStatus, error);
    }

    public Status getStatus() {
        return status;
    }

    @Nullable
    public String getTransactionId() {
        return transactionId;
    }

    @Nullable
    public String getRawStatus() {
        return rawStatus;
    }

    @Nullable
    public PaymentError getError() {
        return error;
    }
}
