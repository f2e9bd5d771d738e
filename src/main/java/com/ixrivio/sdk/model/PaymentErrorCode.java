/*
 * Categories used to classify a PaymentError.
 */
package com.ixrivio.sdk.model;

public enum PaymentErrorCode {
    NETWORK_ERROR,
    PAYMENT_FAILED,
    TIMEOUT,
    USER_CANCELLED,
    INVALID_REQUEST
}
