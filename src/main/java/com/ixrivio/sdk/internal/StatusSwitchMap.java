/*
 * Maps each PaymentResponse.Status constant's ordinal to a fixed case number, so switch code can
 * branch on a status through an int array.
 */
package com.ixrivio.sdk.internal;

import com.ixrivio.sdk.model.PaymentResponse;

public abstract class StatusSwitchMap {
    public static final int[] TXN_STATUS;

    static {
        // The array is sized by the current enum, so any status not assigned below keeps the value
        // 0.
        int[] values = new int[PaymentResponse.Status.values().length];
        TXN_STATUS = values;
        // Each assignment is guarded, so a constant missing at run time leaves its slot at 0
        // instead of failing class loading.
        try {
            values[PaymentResponse.Status.SUCCESS.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            values[PaymentResponse.Status.PENDING.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            values[PaymentResponse.Status.CANCELLED.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            values[PaymentResponse.Status.TIMEOUT.ordinal()] = 4;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            values[PaymentResponse.Status.FAILURE.ordinal()] = 5;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
    }
}
