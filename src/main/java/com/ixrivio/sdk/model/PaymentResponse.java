/*
 * Describes the outcome of a payment as a success flag, a Status, a transaction id, an optional
 * PaymentError and the raw status string. The static factories build consistent combinations of
 * these fields. Only success() sets the flag to true. cancelled() and timeout() create their
 * PaymentError internally from a reason string, while failure() takes a ready-made error.
 */
package com.ixrivio.sdk.model;

import androidx.annotation.Nullable;

public class PaymentResponse {

    public enum Status {
        SUCCESS,
        FAILURE,
        PENDING,
        CANCELLED,
        TIMEOUT
    }

    /**
     * True only for SUCCESS from the factories; pending, cancelled and timeout responses all
     * report false here, so callers must read status to tell them apart.
     */
    private final boolean success;
    private final String transactionId;
    private final String errorMessage;
    private final Status status;
    @Nullable
    private final PaymentError error;
    @Nullable
    private final String rawStatus;

    /**
     * Legacy form: maps the flag to SUCCESS or FAILURE and leaves error and rawStatus null, so a
     * failure built here has only errorMessage to explain it.
     */
    public PaymentResponse(boolean success, String transactionId, String errorMessage) {
        this(success,
                transactionId,
                errorMessage,
                success ? Status.SUCCESS : Status.FAILURE,
                null,
                null);
    }

    public PaymentResponse(boolean success,
                           String transactionId,
                           String errorMessage,
                           Status status,
                           @Nullable PaymentError error,
                           @Nullable String rawStatus) {
        this.success = success;
        this.transactionId = transactionId;
        this.errorMessage = errorMessage;
        this.status = status;
        this.error = error;
        this.rawStatus = rawStatus;
    }

    /**
     * Sets errorMessage and error to null; rawStatus is passed through unchanged.
     */
    public static PaymentResponse success(@Nullable String transactionId, @Nullable String rawStatus) {
        return new PaymentResponse(true, transactionId, null, Status.SUCCESS, null, rawStatus);
    }

    /**
     * Pending is not success, so isSuccess() returns false while status is PENDING.
     */
    public static PaymentResponse pending(@Nullable String transactionId, @Nullable String rawStatus) {
        return new PaymentResponse(false, transactionId, null, Status.PENDING, null, rawStatus);
    }

    /**
     * Copies error.getMessage() into errorMessage, so error must be non-null or this throws
     * NullPointerException.
     */
    public static PaymentResponse failure(@Nullable String transactionId, PaymentError error, @Nullable String rawStatus) {
        return new PaymentResponse(false, transactionId, error.getMessage(), Status.FAILURE, error, rawStatus);
    }

    /**
     * Example: cancelled("T1", "closed") gives success false, status CANCELLED, errorMessage
     * "closed", error code USER_CANCELLED and rawStatus "CANCELLED".
     */
    public static PaymentResponse cancelled(@Nullable String transactionId, String reason) {
        PaymentError error = new PaymentError(PaymentErrorCode.USER_CANCELLED, reason);
        return new PaymentResponse(false, transactionId, reason, Status.CANCELLED, error, "CANCELLED");
    }

    /**
     * Same shape as cancelled() but with the TIMEOUT code and status, and rawStatus fixed to
     * "TIMEOUT".
     */
    public static PaymentResponse timeout(@Nullable String transactionId, String reason) {
        PaymentError error = new PaymentError(PaymentErrorCode.TIMEOUT, reason);
        return new PaymentResponse(false, transactionId, reason, Status.TIMEOUT, error, "TIMEOUT");
    }

    public boolean isSuccess() {
        return success;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Status getStatus() {
        return status;
    }

    @Nullable
    public PaymentError getError() {
        return error;
    }

    @Nullable
    public String getRawStatus() {
        return rawStatus;
    }
}
