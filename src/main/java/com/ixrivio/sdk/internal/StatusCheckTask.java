/*
 * Wraps one status check of a PaymentSheetFragment as a Runnable, and holds the fragment for as
 * long as the task itself is kept.
 */
package com.ixrivio.sdk.internal;

public final class StatusCheckTask implements Runnable {
    public final PaymentSheetFragment fragment;

    public StatusCheckTask(PaymentSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // The status check runs only while the fragment is attached to an activity.
        if (fragment.isAdded()) {
            fragment.checkPaymentStatus();
        }
    }
}
