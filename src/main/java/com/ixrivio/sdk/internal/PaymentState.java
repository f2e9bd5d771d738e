/*
 * Lists the stages a payment moves through, from loading to a final outcome.
 */
package com.ixrivio.sdk.internal;

public enum PaymentState {
    LOADING,
    READY,
    PROCESSING_INSTRUCTIONS,
    CREATING_PAYMENT,
    LAUNCHING_UPI,
    POLLING,
    PENDING,
    PROCESSING,
    SUCCESS,
    CANCELLED,
    TIMEOUT,
    ERROR
}
