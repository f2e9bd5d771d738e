/*
 * Runs the transaction countdown on the payment sheet. Every 250 ms it shows the minutes and
 * seconds left, and for payment methods other than UPI it drains the progress ring. When the
 * countdown ends while the payment is still in flight, it reports a timeout result.
 */
package com.ixrivio.sdk.internal;

import android.os.CountDownTimer;

import com.ixrivio.sdk.R;
import com.ixrivio.sdk.model.PaymentResponse;

import java.util.Locale;

public final class TimeoutCountdownTimer extends CountDownTimer {
    public final PaymentSheetFragment fragment;

    public TimeoutCountdownTimer(PaymentSheetFragment fragment) {
        super(PaymentSheetFragment.TRANSACTION_COUNTDOWN_MS, 250L);
        this.fragment = fragment;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Formats the time left as mm:ss, so 125000 ms shows as 02:05.
        fragment.processingTimeText.setText(
                String.format(Locale.US, "%02d:%02d", Math.max(0L, millisUntilFinished / 1_000L / 60L), Math.max(0L, millisUntilFinished / 1_000L % 60L))
        );
        if (!"UPI".equals(fragment.paymentMethodType) && !fragment.processingTickRing.isAnimating()) {
            // The fraction falls from 1 to 0, so 300000 ms gives 0.5. It is skipped for UPI or
            // while the ring animates.
            fragment.processingTickRing.setProgress((float) millisUntilFinished / PaymentSheetFragment.TRANSACTION_COUNTDOWN_MS);
        }
    }

    @Override
    public final void onFinish() {
        // The ring is set to zero only when no animation is running, which matches the rule used
        // on each tick.
        if (!fragment.processingTickRing.isAnimating()) {
            fragment.processingTickRing.setProgress(0.0f);
        }
        PaymentState state = fragment.stateManager.getState().getValue();
        // Only an in-progress state receives a timeout. A result already reached, such as SUCCESS
        // or ERROR, is left as it is.
        if (state != PaymentState.CREATING_PAYMENT
                && state != PaymentState.LAUNCHING_UPI
                && state != PaymentState.PROCESSING
                && state != PaymentState.POLLING
                && state != PaymentState.PENDING) {
            return;
        }
        fragment.stateManager.setPaymentResult(PaymentResponse.timeout(null, fragment.getString(R.string.tb_sdk_payment_timeout)));
    }
}
