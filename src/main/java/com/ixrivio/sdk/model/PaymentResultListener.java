/*
 * Callback for payment outcomes that receives full PaymentResult objects for success and failure,
 * and no argument for cancellation.
 */
package com.ixrivio.sdk.model;

import androidx.annotation.NonNull;

public interface PaymentResultListener {
    void onSuccess(@NonNull PaymentResult result);
    void onFailure(@NonNull PaymentResult result);
    void onCancel();
}
