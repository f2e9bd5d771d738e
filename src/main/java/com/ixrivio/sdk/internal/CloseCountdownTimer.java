/*
 * Counts down three seconds in one-second ticks, writing the remaining seconds into the payment
 * sheet's success text, then dismisses the sheet.
 */
package com.ixrivio.sdk.internal;

import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import com.ixrivio.sdk.R;

public final class CloseCountdownTimer extends CountDownTimer {
    /**
     * A one-element array shared with the caller, so the latest seconds value can be read outside
     * the timer.
     */
    public final long[] remainingSeconds;
    public final PaymentSheetFragment fragment;

    public CloseCountdownTimer(PaymentSheetFragment fragment, long[] remainingSeconds) {
        super(3_000L, 1_000L);
        this.fragment = fragment;
        this.remainingSeconds = remainingSeconds;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Adds 500 ms before dividing to round to the nearest second: 2400 ms gives 2 and 2600 ms
        // gives 3.
        remainingSeconds[0] = Math.max(0L, (millisUntilFinished + 500L) / 1_000L);
        String text = fragment.getString(R.string.tb_sdk_close_in_seconds, remainingSeconds[0]);
        int numberStart = text.indexOf(String.valueOf(remainingSeconds[0]));
        // If the number does not appear literally in the formatted message, the plain message is
        // shown without bold.
        if (numberStart < 0) {
            fragment.successClosingText.setText(text);
            return;
        }
        // Bold the seconds value inside the message
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        stringBuilder.setSpan(
                new StyleSpan(Typeface.BOLD),
                numberStart,
                numberStart + String.valueOf(remainingSeconds[0]).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        fragment.successClosingText.setText(stringBuilder);
    }

    @Override
    public final void onFinish() {
        // Allowing state loss lets the dismissal go ahead even after the fragment's state has been
        // saved.
        fragment.dismissAllowingStateLoss();
    }
}
