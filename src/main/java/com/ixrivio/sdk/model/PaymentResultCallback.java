/*
 * Callback for payment outcomes that receives plain strings: a transaction id, an error message,
 * or a cancellation.
 */
package com.ixrivio.sdk.model;

public interface PaymentResultCallback {
    void onSuccess(String transactionId);
    void onFailure(String errorMessage);
    void onCancel();
}
