/*
 * A text span that opens the payment sheet's instructions when tapped and draws as underlined blue
 * link text.
 */
package com.ixrivio.sdk.internal;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixrivio.sdk.R;

public final class LinkClickSpan extends ClickableSpan {
    public final PaymentSheetFragment fragment;

    public LinkClickSpan(PaymentSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View widget) {
        fragment.showInstructions();
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // The super call applies the default link styling first, and the underline and color below
        // then override it.
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
        ds.setColor(ContextCompat.getColor(fragment.requireContext(), R.color.tb_sdk_primary_blue));
    }
}
